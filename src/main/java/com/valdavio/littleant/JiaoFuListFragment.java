package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.ARBook;
import com.valdavio.littleant.modle.ARBookItem;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The electronic tutoring books (a page of the resource pager), or the items of the given book,
 * page by page: a book opens its items, an item opens as the pages' showPdf call opens files.
 */
@SuppressLint("ValidFragment")
public class JiaoFuListFragment extends RequestFragment<Object> implements AdapterView.OnItemClickListener {
    private final ARBook mBook;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Object> mAdapter = new EXBaseAdapter<Object>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            Object item = getItem(position);
            row.setText(item instanceof ARBook ? ((ARBook) item).getName() : ((ARBookItem) item).getName());
            return row;
        }
    };

    public JiaoFuListFragment() {
        this(null);
    }

    public JiaoFuListFragment(ARBook book) {
        mBook = book;
    }

    @Override
    public String getTitle(Context context) {
        return mBook == null ? "电子教辅" : mBook.getName();
    }

    @Override
    protected boolean hasActionBar() {
        return mBook != null;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPull;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void requestData(ObjectRequest<Object, QXResponse<List<Object>>> request, Pagination pagination) {
        if (mBook == null) {
            WebService.getInsance(getActivity()).getARBooks((ObjectRequest) request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
        } else {
            WebService.getInsance(getActivity()).getARBookItems((ObjectRequest) request, "" + mBook.getId(), pagination);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (item instanceof ARBook) {
            startFragment(new JiaoFuListFragment((ARBook) item));
        } else {
            new JSInterface(this).showPdf(((ARBookItem) item).getPath());
        }
    }
}
