/*
 * Lists the virtual classes that are open now, in a pull-to-refresh list driven by the
 * RequestFragment base class. The base class gets the list and refresh views through
 * onCreateAbsListView and onCreatePullToRefreshView, and fetches through requestData. Tapping a
 * row opens VideoClassTabHostFragment with that class's id and teacher id.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.VirtualClassVo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class VideoClassSelectFragment extends RequestFragment<VirtualClassVo> implements AdapterView.OnItemClickListener {
    private VideoClassAdapter mAdapter;
    protected ListView            mListView;
    private   ExSwipeRefreshLayout mPullToRefreshView;
    /**
     * This skips the refresh on the first onResume, because onActivityPrepared already requests
     * the first data. For example, on the first resume mFirst is true, so nothing is fetched and
     * it becomes false; when the user returns from a pushed screen, autoRefreshData runs.
     */
    private boolean mFirst = true;

    @Override
    protected View onCreateAbsListView() {
        // Both hooks return the views found in onCreateContentView, and they are null until it has
        // run.
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected void requestData(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> request, Pagination pagination) {
        // The pagination argument is not used, so the whole list comes from one request.
        WebService.getInsance(getActivity()).getOpenCurrentVirtualClasses(request);
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mFirst)
            autoRefreshData();
        mFirst = false;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // super runs first. Then refreshing is enabled, the adapter is attached, and the first
        // request is made, so results have an adapter to land in.
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new VideoClassAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflation uses the container's context, so the container must be non-null.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VirtualClassVo classVo = mAdapter.getItem(position);
        // The class id and teacher id are taken from the adapter item at the tapped position.
        startFragment(new VideoClassTabHostFragment(classVo.getColVid(),classVo.getTeacherId()));
    }

    private class VideoClassAdapter extends EXBaseAdapter<VirtualClassVo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Fields marked with @ViewInject are filled by ViewUtils.inject from the new row.
                // The date view is made visible only here, when the row is created, and recycled
                // rows keep that state.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_duel_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            VirtualClassVo classVo = getItem(position);
            holder.image.setImageResource(R.drawable.icon_class);
            // The title is the class's name followed by a fixed suffix, and the start time is
            // shown through DateUtil.formatPretty.
            holder.title.setText(classVo.getName() + "老师正在远程开课");
            holder.date.setText(DateUtil.formatPretty(classVo.getStartTime(), true));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.date)
            private TextView date;
            @ViewInject(R.id.image)
            private ImageView image;
            @ViewInject(R.id.title)
            private TextView  title;
        }
    }
}
