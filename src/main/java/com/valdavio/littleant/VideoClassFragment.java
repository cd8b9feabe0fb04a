/*
 * Shows the logged-in user's live classes in a pull-to-refresh grid and opens one when it is
 * tapped, asking for a numeric password first when the item carries one. The base class loads
 * pages through requestData, and onResume calls autoRefresh every time the fragment comes back
 * into view. onActivityPrepared uses views created in onCreateContentView, so it must run after
 * it; it clears the app's statistics, broadcasts a status message and attaches the adapter. Both
 * the tap handler and the password dialog choose the target screen by class type: "B1" opens
 * VideoClassTabHostFragment, and any other type opens StudentLiveClassFragment.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.ViewUtils;

import java.sql.Timestamp;
import java.util.List;

public class VideoClassFragment extends RequestFragment<LiveInfo> implements AdapterView.OnItemClickListener {
    protected GridView mGridView;

    private VideoClassSelectAdapter mAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;

    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request, Pagination pagination) {
        // Only the user's uid and the pagination are sent; unlike VClassListFragment, no type
        // filter is passed.
        WebService.getInsance(getActivity()).getLiveInfos(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The app-wide statistics are reset to null each time this screen is prepared.
        App.getInstance(getActivity()).setStatistics(null);
        // Builds a JSON message with the command name and a status of "video", then broadcasts it;
        // anything that reacts to it lives outside this class.
        JsonProtocol jsonProtocol = new JsonProtocol("command_index_receiver");
        jsonProtocol.put("status", "video");
        sendBroadcast(jsonProtocol);
        // No first request is issued here; onResume calls autoRefresh instead.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new VideoClassSelectAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from a class screen refreshes the list.
        mPullToRefreshView.autoRefresh();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);

        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LiveInfo liveInfo = mAdapter.getItem(position);
        // A null or empty password opens the class straight away; any other password opens the
        // dialog. The else-if test is the exact opposite of this one, so exactly one branch runs.
        if (null == liveInfo.getPassword() || "".equals(liveInfo.getPassword())) {
            if (!liveInfo.getClazzType().equals("B1")) {
                // Both target fragments receive the live vid, the teacher's uid and the class
                // type.
                startFragment(new StudentLiveClassFragment(liveInfo.getVid(), liveInfo.getUser().getColUid(), liveInfo.getClazzType()));
            } else {
                this.startFragment(new VideoClassTabHostFragment(liveInfo.getVid(), liveInfo.getUser().getColUid(), liveInfo.getClazzType()));
            }
        } else if (null != liveInfo.getPassword() && !"".equals(liveInfo.getPassword())) {
            showEditDialog(liveInfo);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves context menu selections to other handlers.
        return false;
    }

    /**
     * Builds a dialog from a custom layout holding a numeric field, a cancel button and a confirm
     * button. The confirm button only opens the class when the trimmed input equals the item's
     * password.
     */
    public void showEditDialog(final LiveInfo liveInfo) {
        final AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = build.create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
        TextView title = (TextView) dialogView.findViewById(org.webrtc.R.id.title);
        title.setText(getString(R.string.please_enter_the_password_for_this_live));
        dialog.setView(dialogView);
        final EditText dialog_edit = (EditText) dialogView.findViewById(R.id.edit_message);
        // Number input limits the keyboard to digits, which suits a numeric password.
        dialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        View edit_cancel = dialogView.findViewById(R.id.edit_cancel);
        edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // onTextChanged keeps the latest text. afterTextChanged checks its length, and above six
        // characters it shows a toast and deletes text just before the cursor so the input stays
        // within the limit.
        TextWatcher mTextWatcher = new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_edit.getSelectionStart();
                editEnd = dialog_edit.getSelectionEnd();
                if (temp.length() > 6) {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.you_entered_the_limit));
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    // The trimmed Editable is written back and the cursor is restored to the
                    // position saved before the deletion.
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);
                }
            }
        };
        dialog_edit.addTextChangedListener(mTextWatcher);
        View sure = dialogView.findViewById(R.id.edit_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so surrounding spaces never count. Empty input only shows
                // a toast asking for the password; wrong input clears the field and shows an error
                // toast.
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    if (fenshu.equals(liveInfo.getPassword())) {
                        dialog.dismiss();
                        if (!liveInfo.getClazzType().equals("B1")) {
                            startFragment(new StudentLiveClassFragment(liveInfo.getVid(), liveInfo.getUser().getColUid(), liveInfo.getClazzType()));
                        } else {
                            // The fragment is qualified because the call is made from inside the
                            // anonymous click listener.
                            VideoClassFragment.this.startFragment(new VideoClassTabHostFragment(liveInfo.getVid(), liveInfo.getUser().getColUid(), liveInfo.getClazzType()));
                        }
                    } else {
                        dialog_edit.setText("");
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.password_error_please_re_enter));
                    }
                } else {
                    ToastUtils.getInstance(getActivity()).show(ResUtils
                            .getString(R.string.please_enter_the_password_for_this_live));
                }

            }
        });
        dialog.show();
    }

    /**
     * Binds each LiveInfo to a grid cell and keeps its child views in a ViewHolder stored as the
     * cell's tag, so recycled cells skip the findViewById lookups.
     */
    private class VideoClassSelectAdapter extends EXBaseAdapter<LiveInfo> {
        private class ViewHolder {
            private ImageView image;
            private TextView video_title;
            private ImageView avatar_teacher;
            private TextView date;
            private TextView class_name;
            private TextView subject_name;
            private ImageView keyImage;
            private TextView avatar_name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when no recycled view is supplied; the date field is
            // made visible once, at creation time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(org.webrtc.R.id.image);
                holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
                holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.keyImage = (ImageView) convertView.findViewById(R.id.keyImage);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();


            final LiveInfo liveInfo = getItem(position);
            // Images load through the app's shared BitmapUtils.
            App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, liveInfo.getUser().getAvatar());
            // The cover is shown only when it is non-null and non-empty; otherwise the image is
            // cleared so a recycled cell does not keep the previous item's cover.
            if (liveInfo.getLiveCover() != null && liveInfo.getLiveCover().getCover() != null && !liveInfo.getLiveCover().getCover().equals("")) {
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, liveInfo.getLiveCover().getCover());
            } else {
                holder.image.setImageDrawable(null);
            }
            holder.video_title.setText(liveInfo.getTitle());
            Timestamp now = new Timestamp(System.currentTimeMillis());


            // The gap between the class start time and now, as formatted by DateUtil, follows a
            // fixed prefix string.
            String diffTime = DateUtil.getDiffTime(liveInfo.getStartTime().getTime(), now.getTime());
            holder.date.setText(ResUtils.getString(R.string.have_classes) + diffTime);
            holder.avatar_name.setText(liveInfo.getUser().getName());
            String schoolName = liveInfo.getSchoolName();
            // Names longer than 10 characters are cut to their first 9 plus "..."; an 11-character
            // name therefore shows as 12 characters, while a 10-character name is left as it is.
            if (schoolName.length() > 10) {
                schoolName = schoolName.substring(0, 9) + "...";
            }
            holder.class_name.setText(schoolName);
            // The key icon uses the same non-empty password test as onItemClick, so it marks
            // exactly the items that will open the dialog.
            if (null != liveInfo.getPassword() && !"".equals(liveInfo.getPassword())) {
                holder.keyImage.setVisibility(View.VISIBLE);
            } else {
                holder.keyImage.setVisibility(View.GONE);
            }
            holder.subject_name.setText(liveInfo.getCourseName());
            return convertView;
        }
    }
}
