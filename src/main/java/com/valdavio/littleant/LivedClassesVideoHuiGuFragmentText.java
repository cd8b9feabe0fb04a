/*
 * Shows a grid of past live classes for one city, school and subject, loaded a page at a time from
 * WebService and grouped under date headers. initData fetches page one on start and on
 * pull-to-refresh, and the scroll listener calls loadMore for the next page when the last row
 * shows while idle. Both hand their results to MyAsyncTask, which drops the trailing footer row
 * and then has liveInfoToItemData append date headers, items and a new footer before the adapter
 * is notified. Row view types 1, 2 and 3 (item, date header, footer) drive the span lookup, so
 * headers and footers fill a whole grid row. mPagination is shared by both requests and the scroll
 * listener.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.ClassHuiguListRecycleAdapter;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LivedClassesVideoHuiGuFragmentText extends BaseFragment {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private GridLayoutManager gridMg;
    private RecyclerView recyclerView;
    private ClassHuiguListRecycleAdapter mAdapter;
    /**
     * Holds the page number to request and the page count; both requests replace it with the
     * server's pager, and a page count of -1 makes the scroll listener ask for no more pages.
     */
    protected Pagination mPagination = new Pagination(20);
    private String city_code, kemu, school_id;
    /**
     * One task instance, reused for every page, that carries each fetched list to the rows.
     */
    private MyAsyncTask myAsyncTask;
    /**
     * The three values are kept only to be passed as query arguments to every page request.
     */
    public LivedClassesVideoHuiGuFragmentText(String cityCode, String schoolId,String mKemu) {
        this.city_code=cityCode;
        this.kemu=mKemu;
        this.school_id=schoolId;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.lived_huigu_layout_text, parent, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) view.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        recyclerView = (RecyclerView) view.findViewById(com.valdavio.littleant.student.R.id.list_view);
        mAdapter = new ClassHuiguListRecycleAdapter(getActivity());
        mAdapter.setOnItemclick(new ClassHuiguListRecycleAdapter.OnItemclickListener() {
            @Override
            public void onItemclick(View v, int positoin) {
                LiveInfo liveInfo = mAdapter.getItem(positoin);
                // A row with no LiveInfo or no video list is ignored; otherwise a web page opens
                // whose path is the PC base, the logged-in user's uid and the live id.
                if (liveInfo==null||liveInfo.getLiveVideos()==null){
                    return;
                }
                startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + liveInfo.getId()));
            }
        });

        return view;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityPrepared(Bundle bundle) {
        // The task, grid and refresh listener must exist before initData runs, because its
        // callbacks use the refresh view and the task.
        myAsyncTask = new MyAsyncTask();
        initRecycleView();
        initData("1");
    }

    private void initRecycleView() {
        // Tablets get 5 or 3 columns and phones 3 or 2, the larger count when
        // ScreenUtils.isScreenChange is true; MySpanSizeLockUp repeats the same test so full-width
        // spans equal the column count.
        if (App.isTablet(getActivity())) {
            if (ScreenUtils.isScreenChange(getActivity())) {
                gridMg = new GridLayoutManager(getActivity(), 5);
            } else {
                gridMg = new GridLayoutManager(getActivity(), 3);
            }
        } else {
            if (ScreenUtils.isScreenChange(getActivity())) {
                gridMg = new GridLayoutManager(getActivity(), 3);
            } else {
                gridMg = new GridLayoutManager(getActivity(), 2);
            }
        }
        // The same dp_5 size is used for both the horizontal and the vertical gap.
        int space = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_5);
        recyclerView.addItemDecoration(new MySpaceItemSpan(space, space));
        gridMg.setSpanSizeLookup(new MySpanSizeLockUp());
        recyclerView.setLayoutManager(gridMg);
        recyclerView.setAdapter(mAdapter);
        // The scroll listener drives paging, while pull-to-refresh always reloads page one.
        recyclerView.setOnScrollListener(new MyRecycleScorrListener());
        mPullToRefreshView.setOnRefreshListener(new MyRefreshListener());
    }

    private class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            //网络请求数据..
            initData("1");
        }
    }

    private class MySpanSizeLockUp extends GridLayoutManager.SpanSizeLookup {

        /**
         * A header or footer takes the whole row and an item takes one cell, so on a phone grid of
         * 2 columns a header gets span 2. Any other view type, or a missing adapter, gets -1.
         */
        @Override
        public int getSpanSize(int pos) {
            if (null != mAdapter) {
                final int type = mAdapter.getItemViewType(pos);
                if (App.isTablet(getActivity())) {
                    if (ScreenUtils.isScreenChange(getActivity())) {
                        if (type == 2 || type == 3) {
                            return 5;
                        } else if (type == 1) {
                            return 1;
                        }
                    } else {
                        return type == 2 ||  type == 3? 3 :
                                type == 1 ? 1 : -1;
                    }
                } else {
                    if (ScreenUtils.isScreenChange(getActivity())) {
                        if (type == 2 || type == 3) {
                            return 3;
                        } else if (type == 1) {
                            return 1;
                        }
                    } else {
                        return type == 2 || type == 3 ? 2 :
                                type == 1 ? 1 : -1;
                    }
                }
            }
            return -1;
        }
    }

    private class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        private int landscape;
        private int longitudinal;

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first row gets no gap and every other row gets the gap on all four sides, so two
            // neighbouring cells end up two gaps apart, 10 dp for a 5 dp gap.
            if (parent.getChildPosition(view) != 0) {
                outRect.top = longitudinal;
                outRect.bottom = longitudinal;
                outRect.left = landscape;
                outRect.right = landscape;

            }

        }
    }

    /**
     * pageNo is sent as the last request argument; only "1" is passed here, from start-up and from
     * pull-to-refresh.
     */
    private void initData(final String pageNo) {
        WebService.getInsance(getActivity()).getLivedLiveInfos(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // The spinner is shown for the whole request and hidden again in both the error
                // and the response callback.
                mPullToRefreshView.setRefreshing(true);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                mPullToRefreshView.setRefreshing(false);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(QXResponse<List<LiveInfo>> liveInfoQXResponse) {
                super.onResponse(liveInfoQXResponse);
                mPullToRefreshView.setRefreshing(false);
                // An empty or missing result leaves the current rows on screen; only a non-empty
                // one clears them and rebuilds.
                if(liveInfoQXResponse.getResult()!=null&&liveInfoQXResponse.getResult().size()!=0){
                    // Page one replaces the rows, so a refresh does not append it again.
                    mAdapter.clear();
                    myAsyncTask.setData(liveInfoQXResponse.getResult());
                    myAsyncTask.execute();
                }
                // The server's pager replaces the local one, so the page number and count come
                // from the response. Without a pager, a page count of -1 makes pageNo < pageCount
                // false and ends paging.
                if (liveInfoQXResponse.getPager() != null) {
                    mPagination = liveInfoQXResponse.getPager();
                }else{
                    mPagination.setPageCount(-1);
                }
            }
        }, city_code,school_id,kemu,""+App.getInstance(getActivity()).getLoginUsers().getColUid(), ""+pageNo);
    }

    /**
     * 时间格式化
     */
    private String formatData(long l) {
        // Reduces a time to its calendar day, so two start times on the same date, such as 09:00
        // and 18:30, give equal strings and share one header.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//格式化对象
        String str = sdf.format(new Date(l));//调用format方法格式化date为字符串
        return str;
    }

    /**
     * 将数据源中的加载更多的item去除
     */
    private void reMoveFootView(){
        // Only a last row of type 3 is removed, so calling this on a list without a footer changes
        // nothing; the adapter is notified later, in onPostExecute.
        List<LiveInfo> liveInfos = mAdapter.getData();
        if(liveInfos==null||liveInfos.size()==0){
            return;
        }
        LiveInfo liveInfo = liveInfos.get(liveInfos.size() - 1);
        if(liveInfo.getViewType()==3){
            liveInfos.remove(liveInfo);
        }
    }

    /**
     * 将获取的点播数据添加到现有集合中
     */
    private void liveInfoToItemData(List<LiveInfo> liveInfos){
        // With no rows yet, the first item always gets a header, and after that a header is added
        // only when an item's day differs from the previous item's. For example, items dated A, A,
        // B give header A, item, item, header B, item, footer: six rows.
        List<LiveInfo> huiguData = mAdapter.getData();
        if(huiguData==null||huiguData.size()==0){
            if(liveInfos==null||liveInfos.size()==0){return;}
            for (int i = 0 ; i<liveInfos.size() ; i++){
                liveInfos.get(i).setViewType(1);
                if(i>0){
                    if(!formatData(liveInfos.get(i).getStartTime().getTime()).equals(formatData(liveInfos.get(i-1).getStartTime().getTime()))){
                        LiveInfo timeItmet = new LiveInfo();
                        timeItmet.setViewType(2);
                        timeItmet.setStartTime(new Timestamp(liveInfos.get(i).getStartTime().getTime()));
                        mAdapter.add(timeItmet);
                    }
                    mAdapter.add(liveInfos.get(i));
                }else{
                    LiveInfo timeItmet = new LiveInfo();
                    timeItmet.setViewType(2);
                    timeItmet.setStartTime(new Timestamp(liveInfos.get(0).getStartTime().getTime()));
                    mAdapter.add(timeItmet);
                    mAdapter.add(liveInfos.get(i));
                }
            }
            LiveInfo footViewItem = new LiveInfo();
            footViewItem.setViewType(3);
            mAdapter.add(footViewItem);
        }else {
            // When appending, the first new item is compared with the last existing row. That row
            // is an item or header only because onPreExecute removed the footer, which is never
            // given a start time. So a page that continues the same day adds no header.
            LiveInfo liveInfoITem = huiguData.get(huiguData.size() - 1);
            for (int i = 0 ; i <liveInfos.size() ;i++){
                liveInfos.get(i).setViewType(1);
                if(i>0){
                    if(!formatData(liveInfos.get(i).getStartTime().getTime()).equals(formatData(liveInfos.get(i-1).getStartTime().getTime()))){
                        LiveInfo timeItmet = new LiveInfo();
                        timeItmet.setViewType(2);
                        timeItmet.setStartTime(new Timestamp(liveInfos.get(i).getStartTime().getTime()));
                        mAdapter.add(timeItmet);
                    }
                    mAdapter.add(liveInfos.get(i));
                }else{
                    if(!formatData(liveInfos.get(i).getStartTime().getTime()).equals(formatData(liveInfoITem.getStartTime().getTime()))){
                        LiveInfo timeItmet = new LiveInfo();
                        timeItmet.setViewType(2);
                        timeItmet.setStartTime(new Timestamp(liveInfos.get(i).getStartTime().getTime()));
                        mAdapter.add(timeItmet);
                    }
                    mAdapter.add(liveInfos.get(i));
                }
            }
            // A fresh footer is added after every page so the footer always stays the last row.
            LiveInfo footViewItem = new LiveInfo();
            footViewItem.setViewType(3);
            mAdapter.add(footViewItem);
        }
    }


    private class MyRecycleScorrListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // An empty list has no end to reach, so nothing is paged.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                //获取最后一个可见的ItemPosition
                int lastVisibleItem = gridMg.findLastVisibleItemPosition();
                // Paging fires only when scrolling has settled with the very last row, the footer,
                // visible.
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // 判断是否滚动到底部
                if (lastVisibleItem == (totalItemCount - 1)) {
                    //加载更多功能的代码
                    if (mPagination == null) {
                        return;
                    }
                    // A page number of 1 with a page count of 0 requests nothing. Otherwise the
                    // number is raised before loadMore, because loadMore sends the current pageNo:
                    // page 2 of 4 becomes 3 and page 3 is requested, while at 4 of 4 nothing
                    // happens.
                    if(mPagination.getPageNo()==1&&mPagination.getPageCount()==0){
                        mPagination.setPageNo(1);
                    }else {
                        if (mPagination.getPageNo() < mPagination.getPageCount()) {
                            mPagination.setPageNo(mPagination.getPageNo() + 1);
                            loadMore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike initData, this shows no spinner and clears nothing, so the new page is appended after
     * the existing rows.
     */
    private void loadMore(){
        WebService.getInsance(getActivity()).getLivedLiveInfos(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // The page that failed is asked for again at the next scroll to the end.
                mPagination.setPageNo(mPagination.getPageNo() - 1);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(QXResponse<List<LiveInfo>> liveInfoQXResponse) {
                super.onResponse(liveInfoQXResponse);
                // An empty result adds no rows, so the existing footer stays in place.
                if(liveInfoQXResponse.getResult()!=null&&liveInfoQXResponse.getResult().size()!=0){
                    myAsyncTask.setData(liveInfoQXResponse.getResult());
                    myAsyncTask.execute();
                }
                if (liveInfoQXResponse.getPager() != null) {
                    mPagination = liveInfoQXResponse.getPager();
                }else{
                    mPagination.setPageCount(-1);
                }
            }
        }, city_code,school_id,kemu,""+App.getInstance(getActivity()).getLoginUsers().getColUid(), ""+mPagination.getPageNo());
    }



    /**
     * Rebuilds the grid for the new orientation: landscape gives 5 columns on tablets and 3 on
     * phones, otherwise 3 and 2. The scroll listener reads the gridMg field, so it uses the new
     * manager, while the adapter and item decoration stay attached to the RecyclerView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (App.isTablet(getActivity())) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridMg = new GridLayoutManager(getActivity(), 5);
            } else {
                gridMg = new GridLayoutManager(getActivity(), 3);
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridMg = new GridLayoutManager(getActivity(), 3);
            } else {
                gridMg = new GridLayoutManager(getActivity(), 2);
            }
        }
        // A fresh span lookup is attached so headers and footers span the new column count.
        gridMg.setSpanSizeLookup(new MySpanSizeLockUp());
        recyclerView.setLayoutManager(gridMg);
    }

    /**
     * doInBackground only passes the list through; the row work happens in onPreExecute and
     * onPostExecute.
     */
    private class MyAsyncTask extends ExAsyncTask {

        private List<LiveInfo> data;

        /**
         * Must be called before each execute, since the task otherwise keeps the list from the
         * previous page.
         */
        public void setData(List<LiveInfo> data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The footer comes off first so that liveInfoToItemData compares dates against a real
            // row and its new footer ends up last.
            reMoveFootView();
        }

        @Override
        public Object doInBackground() {
            return data;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The rows are added on the main thread, where the list reads them, and the adapter is
            // told only once, after all headers, items and the footer have been added.
            if (o != null) {
                liveInfoToItemData((List<LiveInfo>) o);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
