/*
 * Shows the logged-in user's notes as a paged, pull-to-refresh list and lets the user pick and
 * delete some of them. The base request fragment calls requestData for each page and fills
 * NotesItemAdapter. The value from getDeleteStatus drives the screen: in status 8 (selection mode)
 * rows show check boxes backed by mChechedSubjects, and in status 0 or 7 a tap opens a note. A
 * long press enters mode 8, and deleteItem applies select-all, clear and delete commands. back
 * leaves the mode, broadcasts status 7 and reloads the list.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.fragment.myspase.NoteDetailFragment;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotesCateListFragment extends RequestFragment<Notes> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private NotesItemAdapter mAdapter;

    /**
     * Checked notes are keyed by note id, so checking the same note twice keeps one entry.
     * Insertion order is kept, so the id list sent on delete follows the order of selection.
     */
    private Map<Long, Notes> mChechedSubjects = new LinkedHashMap<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only statuses 0 and 7 open a note; any other status, such as selection mode 8, falls to
        // the toggle branch below.
        if (getDeleteStatus() == 0
                || getDeleteStatus() == 7) {
            Notes notes = mAdapter.getItem(position);
            // Inside a class the detail is added as content in place; otherwise it is started as
            // its own fragment, with the flag passed as false and true respectively.
            if (App.getInstance(getActivity()).isInclass())
                addContentFragment(NoteDetailFragment.newInstance("" + notes.getId(), false), true);
            else
                startFragment(NoteDetailFragment.newInstance("" + notes.getId(), true));
        } else {
            // in selection mode a click toggles the item's checked state
            Notes mat = mAdapter.getItem(position);
            if (mChechedSubjects.containsKey(mat.getId())) {
                mChechedSubjects.remove(mat.getId());

            } else
                mChechedSubjects.put(mat.getId(), mat);
            // Redraws the rows so that getView resets each check box from the map.
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout_teacher, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);

        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    /**
     * Asks for one page: the user's col uid and the page number are both sent as strings, and the
     * request object hands the result back to the base class.
     */
    @Override
    protected void requestData(ObjectRequest<Notes, QXResponse<List<Notes>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getNotesByUser(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.my_notes);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Only the first preparation builds the adapter, turns on pull-to-refresh and loads page
        // one; later calls keep the loaded rows and just redraw them.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new NotesItemAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else mAdapter.notifyDataSetChanged();
    }

    /**
     * Enters selection mode only when deletion is shown, the app is not in a class and the mode is
     * not already 8, and it pre-checks the pressed note. True is returned in every case, so the
     * press is always consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (isShowDelete()) {
            if (!App.getInstance(getActivity()).isInclass()
                    && getDeleteStatus() != 8) {
                deleteBaseInterface.deleteStatus(8);
                mChechedSubjects.put(mAdapter.getItem(position).getId(), mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    @Override
    protected String onCreateEmptyMessage() {
        return ResUtils.getString(R.string.no_notes);
    }

    private class NotesItemAdapter extends EXBaseAdapter<Notes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                // The date view is hidden once when the row is inflated, and no bind code shows it
                // again.
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Rows are recycled across mode changes, so check box visibility and checked state are
            // set again on each bind rather than only at inflation. The checked state always comes
            // from mChechedSubjects.
            if (getDeleteStatus() == 8) {
                holder.check.setVisibility(View.VISIBLE);

            } else {
                holder.check.setVisibility(View.GONE);
            }
            Notes notes = getItem(position);
            holder.check.setChecked(mChechedSubjects.containsKey(notes.getId()));
            holder.title.setText(notes.getTitle());
            holder.image.setImageResource(R.drawable.teacher_note);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
            private CheckBox check;
        }
    }

    /**
     * In selection mode this consumes the back press: it switches to status 7, tells listeners
     * through a delete_status broadcast, drops all checks and re-enables refresh. Outside mode 8
     * it returns false so the caller handles back.
     */
    @Override
    public boolean back() {
        if (getDeleteStatus() == 8) {
            deleteBaseInterface.deleteStatus(7);
            JsonProtocol jsonProtocol = new JsonProtocol("delete_status");
            jsonProtocol.put("status", 7);
            sendBroadcast(jsonProtocol);
            mChechedSubjects.clear();
            mPullToRefreshView.setCanRefresh(true);
            // Redraws first to hide the check boxes; the auto refresh that follows then reloads
            // the list data.
            mAdapter.notifyDataSetChanged();
            //重置列表数据
            mPullToRefreshView.autoRefresh();
            return true;
        }
        return false;
    }

    /**
     * Handles commands by status: 3 checks every loaded note, 4 unchecks all, and 6 deletes the
     * checked notes on the server. Any other value only redraws.
     */
    @Override
    protected void deleteItem(int status) {
        if (status == 3) {
            List<Notes> notes = mAdapter.getDatas();

            for (int i = 0; i < notes.size(); i++) {
                mChechedSubjects.put(notes.get(i).getId(), notes.get(i));
            }
        } else if (status == 4) {
            mChechedSubjects.clear();
        } else if (status == 6) {//删除
            // With nothing checked, a toast is shown and the method returns before the redraw at
            // the end.
            if (mChechedSubjects.size() == 0) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.you_have_no_choice));
                return;
            }
            // Builds a comma-joined id list: checked ids 5 then 9 give "5,9,", and the trailing
            // comma is cut to leave "5,9". The matching notes are kept so they can be removed
            // after the reply.
            String notesId = "";
            List<Notes> notes = new ArrayList<>();
            for (Map.Entry<Long, Notes> entries : mChechedSubjects.entrySet()) {
                notesId = notesId + entries.getKey() + ",";
                notes.add(entries.getValue());
            }
            if (notesId.endsWith(",")) {
                notesId = notesId.substring(0, notesId.lastIndexOf(","));
            }

            // The rows shown change once the server has deleted the notes. The checked map keeps
            // its entries.
            WebService.getInsance(getActivity()).deleteNotes(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    // Rows are removed only when the server reports success; a false result
                    // changes nothing and shows no message.
                    if (response.getResult()) {
                        for (int i = 0; i < notes.size(); i++) {
                            mAdapter.remove(notes.get(i));
                        }
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.delete_success));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", notesId);
        }
        // For status 6 this redraw runs right after the request is sent, before any reply, so the
        // deleted rows still show until onResponse removes them.
        mAdapter.notifyDataSetChanged();
    }
}
