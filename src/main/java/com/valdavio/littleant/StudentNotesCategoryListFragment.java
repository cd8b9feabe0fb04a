/*
 * Shows one user's notes as a paged, pull-to-refresh list and opens a note's detail on tap. The
 * parent RequestFragment receives the refresh layout and list view through the onCreate hooks and
 * calls requestData with a Pagination, which sends the stored user id and page number to
 * WebService.getNotesByUser. onActivityPrepared uses the views inflated in onCreateContentView,
 * and its first call builds the adapter and starts the first request. NotesItemAdapter renders
 * each Notes as its title beside a fixed icon.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.fragment.myspase.NoteDetailFragment;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * 学生笔记信息列表
 */
public class StudentNotesCategoryListFragment extends RequestFragment<Notes> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;

    private ListView mListView;

    private NotesItemAdapter mAdapter;

    /**
     * Id of the user whose notes are listed; it is set only by the constructor and sent as a
     * string with every page request.
     */
    private long userId;

    public StudentNotesCategoryListFragment(long userId) {
        this.userId = userId;
    }

    /**
     * Opens the tapped note's detail by id. When the app reports being in class, the detail goes
     * into the content area through addContentFragment; otherwise it is pushed with startFragment.
     * The second argument to newInstance is true on both paths.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notes notes = mAdapter.getItem(position);
        if (App.getInstance(getActivity()).isInclass()) {
            addContentFragment(NoteDetailFragment.newInstance(notes.getId() + "", true), true);
        } else {
            startFragment(NoteDetailFragment.newInstance(notes.getId() + "", true));
        }
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.ex_homowork_layout_teacher, container, false);

        mPullToRefreshView = (ExSwipeRefreshLayout) rootView
                .findViewById(R.id.pull_to_refresh);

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

    @Override
    protected void requestData(ObjectRequest<Notes, QXResponse<List<Notes>>> request, Pagination pagination) {
        // Both values go as strings, and the page number comes from the pagination the parent
        // hands in: page 2 sends "2".
        WebService.getInsance(getActivity()).getNotesByUser(request, userId + "", pagination.getPageNo() + "");
    }


    @Override
    public String getTitle(Context context) {
        return "我的笔记";
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // A null adapter marks the first preparation, so this branch enables refresh, attaches a
        // new adapter and requests the first page. On later calls the existing adapter is only
        // told to redraw, and no new request is made.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new NotesItemAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    private class NotesItemAdapter extends EXBaseAdapter<Notes> {
        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and view lookups happen only for a new row, and recycled rows reuse the
            // holder stored in the tag. The date field is hidden once here and stays hidden on
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            com.valdavio.littleant.StudentNotesCategoryListFragment.NotesItemAdapter.ViewHolder holder = (com.valdavio.littleant.StudentNotesCategoryListFragment.NotesItemAdapter.ViewHolder) convertView.getTag();
            Notes notes = getItem(position);
            holder.title.setText(notes.getTitle());
            // Every row shows the same drawable; only the title varies with the note.
            holder.image.setImageResource(R.drawable.teacher_note);
            return convertView;
        }

    }

    @Override
    protected String onCreateEmptyMessage() {
        return "没有笔记";
    }
}
