/*
 * Shows a paged grid of past live sessions, fetched from WebService for a city, school, kemu value
 * and optional keyword, with a date header row before each new day. onActivityPrepared builds the
 * footer, adapter and grid layout, then loads page 1 through initData. Scrolling to the end loads
 * the next page while mPagination reports more pages, and pull-to-refresh reloads page 1 in place
 * of the current rows. A background task turns each response into header items (view type 1,
 * holding only a start time) and entries (view type 2). mPagination is replaced by every
 * response's pager and read by the scroll listener.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.ui.adapter.VideoHuiGuAdapter;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LivedClassesVideoHuiGuFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private String kemu;
    private String school_id;
    private String city_code;
    private String keyword;

    /**
     * Built with 20 until the first response. Each response then replaces it with the server's
     * pager, or sets the page count to -1 when there is none. A count of -1 makes the scroll
     * listener's pageNo < pageCount test fail for any positive page number, so no more pages load.
     */
    protected Pagination mPagination = new Pagination(20);

    /**
     * keyword stays null with this constructor and is passed unchanged to every request.
     */
    public LivedClassesVideoHuiGuFragment(String city_code, String school_id, String kemu) {
        this.city_code = city_code;
        this.kemu = kemu;
        this.school_id = school_id;
    }

    /** The past classes whose title, teacher or course has keyword (LivedClassesSearchFragment). */
    public LivedClassesVideoHuiGuFragment(String city_code, String school_id, String kemu, String keyword) {
        this(city_code, school_id, kemu);
        this.keyword = keyword;
    }

    protected RecyclerView mListView;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private VideoHuiGuAdapter mAdapter;
    private TextView mFooter;


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @SuppressWarnings("JavaDoc")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The container is dereferenced for its context, so it must be non-null here.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(
                com.valdavio.littleant.student.R.layout.ex_recycler_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView
                .findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        mListView = (RecyclerView) rootView
                .findViewById(com.valdavio.littleant.student.R.id.list_view);
        mListView.setFocusable(false);
        // Pulls go to onRefresh on this fragment, which reloads page 1.
        mPullToRefreshView.setOnRefreshListener(this);
        return rootView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {

        mPullToRefreshView.setCanRefresh(true);
        // The footer is inflated without a parent and handed to the adapter. It stays hidden until
        // a response's pager has pageCount greater than pageNo.
        mFooter = (TextView) LayoutInflater.from(getActivity()).inflate(com.valdavio.littleant.student.R.layout.footer, null);
        int padding = getActivity().getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_16);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setVisibility(View.GONE);
        mFooter.setText(com.valdavio.littleant.student.R.string.click_load_more);
        mAdapter = new VideoHuiGuAdapter(getActivity(), mFooter);

        int dimensionPixelSize2 = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_3);
        // The same dp_3 value is used for both the horizontal and the vertical gap.
        mListView.addItemDecoration(new MySpaceItemSpan(dimensionPixelSize2, dimensionPixelSize2));//添加item间的间隔

        mAdapter.setOnHolderItemClickListener(new BaseRecyclerAdapter.OnHolderItemClickListener() {

            @Override
            public void onHolderItemClick(int position) {
                LiveInfo liveInfo = mAdapter.getItem(position);
                // A tap is ignored when the position gives no item or the item has no live videos.
                if (liveInfo == null || liveInfo.getLiveVideos() == null) {
                    return;
                }
                long vid = liveInfo.getVid();
                Log.d("kk", "vie:"+vid);
                // The page URL is built from the base address, the logged-in user's id and the
                // session id. vid is only logged.
                startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + liveInfo.getId()));
            }
        });
        mListView.setAdapter(mAdapter);

        // The grid must be set before the first load so that the span lookup reads the adapter
        // created above.
        refreshLayoutManager();
        // The first load shows the loading dialog. isShowLoading also marks it as the initial
        // load, so an empty result shows the empty view.
        initData("1", true);

        mListView.setOnScrollListener(new MyRecycleScorrListener());
    }

    /**
     * Requests one page and appends the grouped results to the adapter. pageNo is sent as a
     * string. isShowLoading is true only for the initial load and false for pages asked for by
     * scrolling.
     */
    private void initData(final String pageNo, final boolean isShowLoading) {
        WebService
                .getInsance(getActivity())
                .getLivedLiveInfos(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        if (isShowLoading) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (isShowLoading) {
                            dismissLoadingDialog();
                        } else {
                            // The page that failed is asked for again at the next scroll to the end.
                            mPagination.setPageNo(mPagination.getPageNo() - 1);
                        }
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(final QXResponse<List<LiveInfo>> response) {
                        super.onResponse(response);
                        if (isShowLoading) {
                            dismissLoadingDialog();
                        }
                        mPullToRefreshView.setRefreshing(false);
                        // The empty view appears only on the initial load, so an empty later page
                        // leaves the rows already shown in place.
                        if (response.getResult() == null || response.getResult().size() == 0) {
                            if (isShowLoading) {
                                showEmptyView();
                            }
                            mFooter.setVisibility(View.GONE);
                        } else {
                            dismissEmptyView();
                            // Grouping runs off the main thread. liveInfoToItemData reads the
                            // adapter's last item to decide whether the first new entry needs a
                            // header.
                            new ExAsyncTask<List<LiveInfo>>() {

                                @Override
                                public List<LiveInfo> doInBackground() {
                                    return liveInfoToItemData(response.getResult());
                                }

                                @Override
                                public void onPostExecute(
                                        List<LiveInfo> arg2) {
                                    super.onPostExecute(arg2);
                                    mAdapter.addAll(arg2);
                                    mAdapter.notifyDataSetChanged();
                                    // Example: pageCount 5 and pageNo 2 show the footer, while 5
                                    // and 5 hide it.
                                    if (response.getPager() != null
                                            && response.getPager().getPageCount() > response
                                            .getPager().getPageNo()) {
                                        mFooter.setVisibility(View.VISIBLE);
                                    } else {
                                        mFooter.setVisibility(View.GONE);
                                    }
                                }
                            }.execute();
                        }
                        // The pagination is replaced at once, before the background grouping
                        // finishes.
                        if (response.getPager() != null) {
                            mPagination = response.getPager();
                        } else {
                            mPagination.setPageCount(-1);
                        }
                    }
                }, city_code, school_id, kemu, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pageNo, keyword);
    }


    /**
     * Gives the yyyy/MM/dd day of a millisecond time in the default time zone. Grouping compares
     * these strings, so two times on the same calendar day match even when their hours differ.
     */
    private String formatData(long time) {
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy/MM/dd");
        String format = formatYMD.format(new Date(time));

        return format;
    }

    /**
     * 下来刷新数据
     */
    private List<LiveInfo> refreshInfoToItemData(List<LiveInfo> infos) {

        // Puts a header before the first entry and before each entry whose day differs from the
        // entry before it. Example: days D, D, E give header D, e1, e2, header E, e3. Each entry
        // is changed in place to view type 2 and added by reference.
        List<LiveInfo> item = new ArrayList<>();

        // Null or empty input yields an empty list.
        if (infos == null || infos.size() == 0) {
            return item;
        }

        for (int i = 0; i < infos.size(); i++) {
            if (i > 0) {
                // Every entry's start time must be non-null, because it is dereferenced here.
                if (!(formatData(infos.get(i).getStartTime().getTime()).equals(formatData(infos.get(i - 1).getStartTime().getTime())))) {
                    LiveInfo liveInfo1 = new LiveInfo();
                    liveInfo1.setStartTime(infos.get(i).getStartTime());
                    liveInfo1.setViewType(1);
                    item.add(liveInfo1);
                }
                infos.get(i).setViewType(2);
                item.add(infos.get(i));
            } else {
                //按日期分组
                LiveInfo liveInfo = new LiveInfo();
                liveInfo.setStartTime(infos.get(0).getStartTime());
                liveInfo.setViewType(1);
                item.add(liveInfo);

                infos.get(i).setViewType(2);
                item.add(infos.get(i));
            }
        }


        return item;
    }

    /**
     * Groups one page for appending. When the adapter already holds rows, the first new entry gets
     * a header only if its day differs from the adapter's last item. Example: last row on day D
     * and a new page with days D, D, E give e1, e2, header E, e3. The last row may itself be a
     * header, which also carries a start time.
     */
    private List<LiveInfo> liveInfoToItemData(List<LiveInfo> infos) {

        List<LiveInfo> item = new ArrayList<>();
        List<LiveInfo> datas = mAdapter.getDatas();

        // With an empty adapter, the else branch groups the page exactly as refreshInfoToItemData
        // does.
        if (datas != null && datas.size() != 0) {

            LiveInfo itemData = datas.get(datas.size() - 1);
            // infos is not checked for null here. The only caller passes a non-empty result.
            for (int i = 0; i < infos.size(); i++) {
                if (i > 0) {
                    if (!(formatData(infos.get(i).getStartTime().getTime()).equals(formatData(infos.get(i - 1).getStartTime().getTime())))) {
                        LiveInfo liveInfo1 = new LiveInfo();
                        liveInfo1.setStartTime(infos.get(i).getStartTime());
                        liveInfo1.setViewType(1);
                        item.add(liveInfo1);
                    }
                    infos.get(i).setViewType(2);
                    item.add(infos.get(i));
                } else {
                    // The adapter's last row must have a non-null start time.
                    if (!(formatData(infos.get(i).getStartTime().getTime()).equals(formatData(itemData.getStartTime().getTime())))) {
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.setStartTime(infos.get(i).getStartTime());
                        liveInfo.setViewType(1);
                        item.add(liveInfo);
                    }
                    infos.get(i).setViewType(2);
                    item.add(infos.get(i));
                }
            }

        } else {

            // Null or empty input returns an empty list.
            if (infos == null || infos.size() == 0) {
                return item;
            }

            for (int i = 0; i < infos.size(); i++) {
                if (i > 0) {
                    if (!(formatData(infos.get(i).getStartTime().getTime()).equals(formatData(infos.get(i - 1).getStartTime().getTime())))) {
                        LiveInfo liveInfo1 = new LiveInfo();
                        liveInfo1.setStartTime(infos.get(i).getStartTime());
                        liveInfo1.setViewType(1);
                        item.add(liveInfo1);
                    }
                    infos.get(i).setViewType(2);
                    item.add(infos.get(i));
                } else {
                    //按日期分组
                    LiveInfo liveInfo = new LiveInfo();
                    liveInfo.setStartTime(infos.get(0).getStartTime());
                    liveInfo.setViewType(1);
                    item.add(liveInfo);

                    infos.get(i).setViewType(2);
                    item.add(infos.get(i));
                }
            }
        }


        return item;
    }

    /**
     * Reloads page 1 without the loading dialog. The rows are replaced only after the new page
     * arrives and is grouped. refreshInfoToItemData is used because the adapter's old rows are
     * cleared and need not be compared with the new ones.
     */
    @Override
    public void onRefresh() {
        WebService.getInsance(getActivity()).getLivedLiveInfos(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {


            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failure only stops the spinner. The current rows and mPagination stay as they
                // were.
                mPullToRefreshView.setRefreshing(false);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(final QXResponse<List<LiveInfo>> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                if (response.getResult() == null || response.getResult().size() == 0) {
                    // Any empty refresh result shows the empty view and hides the footer.
                    showEmptyView();
                    mFooter.setVisibility(View.GONE);
                } else {
                    dismissEmptyView();
                    new ExAsyncTask<List<LiveInfo>>() {

                        @Override
                        public List<LiveInfo> doInBackground() {
                            return refreshInfoToItemData(response.getResult());
                        }

                        @Override
                        public void onPostExecute(
                                List<LiveInfo> arg2) {
                            super.onPostExecute(arg2);
                            // Clearing before adding leaves only page 1 in the list.
                            mAdapter.clear();
                            mAdapter.addAll(arg2);
                            mAdapter.notifyDataSetChanged();
                            if (response.getPager() != null
                                    && response.getPager().getPageCount() > response
                                    .getPager().getPageNo()) {
                                mFooter.setVisibility(View.VISIBLE);
                            } else {
                                mFooter.setVisibility(View.GONE);
                            }
                        }
                    }.execute();
                }
                // The paging state is reset from this response, so scrolling continues from page
                // 1's pager.
                if (response.getPager() != null) {
                    mPagination = response.getPager();
                } else {
                    mPagination.setPageCount(-1);
                }
            }
        }, city_code, school_id, kemu, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "1", keyword);
    }


    /**
     * 监听列表滚动
     */
    private class MyRecycleScorrListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Acts only when scrolling has stopped, the adapter is non-empty and the last adapter
            // position is visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE

                    && recyclerView.getAdapter().getItemCount() != 0
                    && layoutManager.findLastVisibleItemPosition() == recyclerView
                    .getAdapter().getItemCount() - 1 && mPagination != null) {
                // With pageNo 1 and pageCount 0, nothing is loaded.
                if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {
                    mPagination.setPageNo(1);
                } else if (mPagination.getPageNo() < mPagination
                        .getPageCount()) {
                    // pageNo is raised before the request. If the request fails, initData lowers
                    // it again so the same page is asked for next time.
                    mPagination.setPageNo(mPagination.getPageNo() + 1);
                    initData("" + mPagination.getPageNo(), false);
                }
            }
        }
    }

    //列表项中的间距
    class MySpaceItemSpan extends RecyclerView.ItemDecoration {
        /**
         * Used for left and right offsets.
         */
        private int landscape;//手机左右间隔
        /**
         * Used for top and bottom offsets.
         */
        private int longitudinal;//手机上下间隔

        public MySpaceItemSpan(int landscape, int longitudinal) {
            this.landscape = landscape;
            this.longitudinal = longitudinal;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            //无效item处理
            if (parent.getChildPosition(view) != 0) {
                outRect.top = longitudinal;
                outRect.bottom = longitudinal;
                outRect.left = landscape;
                outRect.right = landscape;
            }
        }
    }

    /**
     * Created once by refreshLayoutManager and reused on later calls, when only its span count and
     * lookup change.
     */
    GridLayoutManager layoutManager;

    /**
     * 更新列表布局
     */
    public void refreshLayoutManager() {
        // Column count: a tablet gets 4 columns in landscape and 3 otherwise, and a phone gets 3
        // and 2.
        int num; //返回该GridView展示的列数
        boolean bPad = App.isTablet(getActivity());
        if (bPad) {
            num = isScreenChange() ? 4 : 3;
        } else {
            num = isScreenChange() ? 3 : 2;
        }

        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getActivity(), num);
        }
        layoutManager.setSpanCount(num);
        final int finalNum = num;
        // Items whose adapter view type is 4 take one column. Any other type spans the full row of
        // finalNum columns, so with 3 columns it occupies all 3.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mAdapter.getItemViewType(position)) {
                    case 4:
                        return 1;
                }
                return finalNum;
            }
        });
        mListView.setLayoutManager(layoutManager);
        // Rebinding makes the new span count and lookup apply to the rows already shown.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Rotation recomputes the column count for the new orientation.
        refreshLayoutManager();
    }


    /**
     * 判断是否屏幕转屏
     */
    @Override
    public boolean isScreenChange() {
        // Returns true only for landscape. Portrait and any other orientation value give false.
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;

        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }
}
