/*
 * Binds LiveInfo records into a RecyclerView through BaseRecyclerAdapter, choosing one of two row
 * layouts per item and always reporting a footer, the view passed to the constructor. getItemType
 * picks the layout from the item's user and view type, onCreateHolder inflates that layout, and
 * convert fills whichever views the layout contains, skipping ids it lacks. When built with
 * isTeacherSelf set, each row shows a checkbox whose state is read from and written back to its
 * LiveInfo, so the checked flags on the data list hold the selection.
 */
package com.valdavio.littleant.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.LiveInfo;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelfVideoAdapter extends BaseRecyclerAdapter<LiveInfo> {

    /**
     * View type codes returned by getItemType and tested in onCreateHolder; any value other than
     * TYPE_LIST inflates the second layout.
     */
    public static final int TYPE_LIST = 3;
    public static final int TYPE_GRID = 4;
    public Context context;
    private View footView;
    /**
     * Decides in convert whether the per-row selection checkbox is shown.
     */
    private boolean isTeacherSelf;

    public SelfVideoAdapter(Context context, View footView, boolean isTeacherSelf) {
        super();
        this.context = context;
        this.footView = footView;
        this.isTeacherSelf = isTeacherSelf;

    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View convertView = null;
        BaseViewHolder viewHolder;
        // Both layouts go through the same BaseViewHolder factory but have different child ids,
        // which is why convert null-checks every view it looks up.
        if (viewType == TYPE_LIST) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_huigu_layout, viewGroup, false);
            viewHolder = BaseViewHolder.get(context, viewGroup, convertView);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.ex_video_self_layout, viewGroup, false);
            viewHolder = BaseViewHolder.get(context, viewGroup, convertView);
        }
        return viewHolder;
    }

    @Override
    protected int getItemType(int position) {
        // Position 0 never reaches the item checks and always gets TYPE_LIST. For later positions,
        // a missing user or view type 1 picks TYPE_LIST, a present user with view type 2 picks
        // TYPE_GRID, and any other combination falls through to TYPE_LIST.
        if (position > 0 && this.getDatas() != null && this.getDatas().size() != 0) {
            if (this.getDatas().get(position).getUser() == null || this.getDatas().get(position).getViewType() == 1) {
                return TYPE_LIST;
            } else if (this.getDatas().get(position).getUser() != null && this.getDatas().get(position).getViewType() == 2) {
                return TYPE_GRID;
            }
        }
        return TYPE_LIST;
    }

    /**
     * Formats epoch milliseconds as year/month/day separated by slashes, in the default locale and
     * time zone.
     */
    private String formatData(long data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(data));
    }

    @Override
    public boolean hasFooterView() {
        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void convert(BaseViewHolder viewHolder, final LiveInfo liveInfo) {
        Log.d("xgw2", "====convert");
        TextView timeTitle = viewHolder.getView(R.id.time);
        if (timeTitle != null) {
            // getStartTime() must be non-null for every bound item, since getTime() is called on
            // it here and again for the date view.
            timeTitle.setText(formatData(liveInfo.getStartTime().getTime()));
        }
        ImageView imageView = viewHolder.getView(R.id.image);
        if (imageView != null) {
            if (liveInfo.getLiveCover() != null) {
                ExUploadImageUtils.getInstance(context).display(liveInfo.getLiveCover().getCover(), imageView);
            }
        }


        ImageView avatar_teacher = viewHolder.getView(R.id.avatar_teacher);
        if (avatar_teacher != null) {
            if (liveInfo.getUser() != null) {
                ExUploadImageUtils.getInstance(context).display(liveInfo.getUser().getAvatar(), avatar_teacher);
            }
        }

        TextView video_title = viewHolder.getView(R.id.video_title);
        if (video_title != null) {
            video_title.setText(liveInfo.getTitle());
        }

        TextView date = viewHolder.getView(R.id.date);
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long data = liveInfo.getStartTime().getTime();
            String time = sdf.format(new Date(data));
            date.setText(time);
        }

        ImageView keyImage = viewHolder.getView(R.id.keyImage);
        if (keyImage != null) {
            // The lock icon shows only for a non-empty password; null and empty both hide it, and
            // setting GONE explicitly keeps a recycled row from carrying the icon over from a
            // previous item.
            if ("".equals(liveInfo.getPassword()) || liveInfo.getPassword() == null) {
                keyImage.setVisibility(View.GONE);
            } else if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword())) {
                keyImage.setVisibility(View.VISIBLE);
            }
        }

        TextView avatar_name = viewHolder.getView(R.id.avatar_name);
        TextView class_name = viewHolder.getView(R.id.class_name);
        TextView subject_name = viewHolder.getView(R.id.subject_name);
        if (avatar_name != null && liveInfo.getUser() != null) {
            String name = liveInfo.getUser().getName();
            // Names longer than four characters are cut to their first four plus two dots, so
            // "abcdefg" shows as "abcd.."; shorter names are shown whole.
            if (name.length() > 4) {
                name = name.substring(0, 4);
                name = name + "..";
                avatar_name.setText(name);
            } else {
                avatar_name.setText(name);
            }
        }
        if (class_name != null) {
            class_name.setText(liveInfo.getSchoolName());
        }
        if (subject_name != null) {
            String coursename = liveInfo.getCourseName();
            // Course names keep at most three characters before the two-dot suffix, so "Physics"
            // shows as "Phy..".
            if (coursename.length() > 3) {
                coursename = coursename.substring(0, 3);
                coursename = coursename + "..";
                subject_name.setText(coursename);
            } else {
                subject_name.setText(coursename);
            }
        }
        //选择框
        CheckBox checkBox = viewHolder.getView(R.id.cb_check);
        if (checkBox != null) {
            if (isTeacherSelf) {
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is detached before setChecked so that restoring this item's
                // state on a recycled row does not fire the previous item's listener and overwrite
                // that item's flag.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(liveInfo.getChecked());
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
        if (checkBox != null) {
            // The new listener closes over this row's liveInfo, so taps update only the item now
            // bound; it is attached even when the box is hidden.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    liveInfo.setChecked(isChecked);
                }
            });
        }
    }


    /**
     * Returns the footer supplied to the constructor, paired with hasFooterView, which always
     * reports true.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected View getFooterLayoutView() {
        return footView;
    }

}
