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

import com.valdavio.littleant.modle.Collect;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The user's collection: the pages collected from web screens, page by page; a tap opens the page.
 */
@SuppressLint("ValidFragment")
public class CollectListFragment extends RequestFragment<Collect> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Collect> mAdapter = new EXBaseAdapter<Collect>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position).getTitle());
            return row;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "我的收藏";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPull = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mList = (ListView) rootView.findViewById(R.id.list_view);
        mList.setOnItemClickListener(this);
        return rootView;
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
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<Collect, QXResponse<List<Collect>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getFavorites(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startFragment(new WebViewFragment(mAdapter.getItem(position).getUrl()));
    }
}
