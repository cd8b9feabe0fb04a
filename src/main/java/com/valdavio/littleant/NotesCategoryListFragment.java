/*
 * Shows the logged-in user's notes as a paged, pull-to-refresh list with no selection or delete
 * mode. The base request fragment calls requestData for each page and fills NotesItemAdapter.
 * onActivityPrepared starts the first load once, and a tap opens the note's detail. Rows are built
 * with xUtils view injection, which fills the ViewHolder fields from their @ViewInject ids.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NotesCategoryListFragment extends RequestFragment<Notes> implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private NotesItemAdapter mAdapter;

    /**
     * Inside a class the detail is added as content in place; otherwise it starts as its own
     * fragment, with the flag passed as false and true respectively.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notes notes = mAdapter.getItem(position);
        if (App.getInstance(getActivity()).isInclass())
            addContentFragment(NoteDetailFragment.newInstance("" + notes.getId(), false), true);
        else
            startFragment(NoteDetailFragment.newInstance("" + notes.getId(), true));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout, container, false);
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
     * Sends the user's col uid and the page number as strings; the request object hands the page
     * back to the base class.
     */
    @Override
    protected void requestData(ObjectRequest<Notes, QXResponse<List<Notes>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getNotesByUser(request, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", pagination.getPageNo() + "");

    }

    @Override
    public String getTitle(Context context) {
        // The title is read through the given context, while the empty message below uses the
        // fragment's own getString, which needs the fragment to be attached.
        return context.getString(R.string.my_notes);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // Only the first preparation creates the adapter, enables pull-to-refresh and loads page
        // one; later calls redraw the rows already held.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new NotesItemAdapter();

            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    @Override
    protected String onCreateEmptyMessage() {
        return getString(R.string.no_notes);
    }

    private class NotesItemAdapter extends EXBaseAdapter<Notes> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                // Fills each ViewHolder field from the view whose id its @ViewInject annotation
                // names, so the holder must be injected before the next line uses the date view.
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            // A recycled row reuses its holder, so only the title and image are set on each bind;
            // the date view stays hidden from inflation.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Notes notes = getItem(position);
            holder.title.setText(notes.getTitle());
            holder.image.setImageResource(R.drawable.teacher_note);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.title)
            private TextView title;
            @ViewInject(R.id.date)
            private TextView date;
            @ViewInject(R.id.image)
            private ImageView image;
        }
    }

}
