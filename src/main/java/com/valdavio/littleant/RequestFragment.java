package com.valdavio.littleant;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.List;

/**
 * A list of T fetched from the server page by page. Subclasses give the list view (its adapter an
 * EXBaseAdapter of T), the pull-to-refresh view and requestData; pull or autoRefreshData reloads
 * page 1, the next page comes on scrolling to the end (isIncreasingType) or from the footer
 * (hasFooterView), while the last answer's pager has more pages.
 */
public abstract class RequestFragment<T> extends PagerItemFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
    protected Pagination mPagination = new Pagination();
    private TextView mFooter;
    private boolean mRequesting;
    private int mDeleteStatus;
    /** Delete mode of the list: 8 while choosing rows to delete, 7 back to normal. */
    protected DeleteBaseInterface deleteBaseInterface = new DeleteBaseInterface() {
        @Override
        public void deleteStatus(int status) {
            mDeleteStatus = status;
            JsonProtocol protocol = new JsonProtocol("delete_status");
            protocol.put("status", status);
            sendBroadcast(protocol);
        }
    };

    protected abstract ExSwipeRefreshLayout onCreatePullToRefreshView();

    protected abstract View onCreateAbsListView();

    protected abstract void requestData(ObjectRequest<T, QXResponse<List<T>>> request, Pagination pagination);

    protected boolean isIncreasingType() {
        return true;
    }

    protected boolean hasFooterView() {
        return false;
    }

    protected boolean isShowDelete() {
        return false;
    }

    public int getDeleteStatus() {
        return mDeleteStatus;
    }

    /** Called for every "delete_status" broadcast: 3 check all, 4 clear, 6 delete, 7/8 mode. */
    protected void deleteItem(int status) {
    }

    protected void onGetRsCount(int rsCount) {
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        ExSwipeRefreshLayout pull = onCreatePullToRefreshView();
        if (pull != null) {
            pull.setOnRefreshListener(this);
        }
        View list = onCreateAbsListView();
        if (mFooter == null && hasFooterView() && list instanceof ListView) {
            mFooter = new TextView(getActivity());
            mFooter.setText(R.string.click_load_more);
            mFooter.setGravity(android.view.Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            mFooter.setPadding(0, padding, 0, padding);
            mFooter.setVisibility(View.GONE);
            mFooter.setOnClickListener(this);
            ((ListView) list).addFooterView(mFooter, null, false);
        }
        if (isIncreasingType() && list instanceof AbsListView) {
            ((AbsListView) list).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total) {
                        loadMoreData();
                    }
                }
            });
        }
        // Removed first, so a subclass that registered itself already is held once.
        removeOnBroadcastRecieverListener(this);
        addOnBroadcastRecieverListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOnBroadcastRecieverListener(this);
    }

    /** First load, with the loading view. */
    public void requestFirstData() {
        showLoading();
        onRefresh();
    }

    /** Reloads page 1 with the refresh spinner. */
    public void autoRefreshData() {
        ExSwipeRefreshLayout pull = onCreatePullToRefreshView();
        if (pull != null) {
            pull.setRefreshing(true);
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPagination.setPageNo(1);
        request();
    }

    protected void loadMoreData() {
        if (!mRequesting && mPagination.getPageNo() < mPagination.getPageCount()) {
            mPagination.setPageNo(mPagination.getPageNo() + 1);
            request();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mFooter) {
            loadMoreData();
        }
    }

    private void request() {
        mRequesting = true;
        ObjectRequest<T, QXResponse<List<T>>> request = new ObjectRequest<T, QXResponse<List<T>>>() {
            @Override
            public void onResponse(QXResponse<List<T>> response) {
                endRequest();
                if (getActivity() != null) {
                    responseData(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                endRequest();
                if (mPagination.getPageNo() > 1) {
                    // The page that failed is asked for again when more are loaded.
                    mPagination.setPageNo(mPagination.getPageNo() - 1);
                }
                if (getActivity() != null) {
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }
            }
        };
        requestData(request, mPagination);
    }

    private void endRequest() {
        mRequesting = false;
        dismissLoading();
        ExSwipeRefreshLayout pull = onCreatePullToRefreshView();
        if (pull != null) {
            pull.setRefreshing(false);
        }
    }

    /** Page 1 replaces the rows, later pages add to them. */
    @SuppressWarnings("unchecked")
    protected void responseData(QXResponse<List<T>> response) {
        Adapter adapter = ((AdapterView<?>) onCreateAbsListView()).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        EXBaseAdapter<T> rows = (EXBaseAdapter<T>) adapter;
        if (mPagination.getPageNo() <= 1) {
            rows.clear();
        }
        if (response.getResult() != null) {
            rows.addAll(response.getResult());
        }
        rows.notifyDataSetChanged();
        if (response.getPager() != null) {
            mPagination = response.getPager();
        } else {
            mPagination.setPageCount(mPagination.getPageNo());
        }
        if (rows.getCount() == 0) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
        if (mFooter != null) {
            mFooter.setVisibility(mPagination.getPageNo() < mPagination.getPageCount() ? View.VISIBLE : View.GONE);
        }
        onGetRsCount(rows.getCount());
    }

    @Override
    public void onReceive(JsonProtocol data) {
        if ("delete_status".equals(data.getCommand())) {
            mDeleteStatus = (int) data.get("status");
            deleteItem(mDeleteStatus);
        }
    }

    public interface DeleteBaseInterface {
        void deleteStatus(int status);
    }
}
