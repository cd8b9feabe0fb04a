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

import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The Biu messages the user sent (isSend) or received, newest first, page by page; a tap opens one.
 */
@SuppressLint("ValidFragment")
public class BiuListFragment extends RequestFragment<Biu> implements AdapterView.OnItemClickListener {
    private final boolean mIsSend;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Biu> mAdapter = new EXBaseAdapter<Biu>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Biu biu = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(biu.getUser().getName() + "  " + DateUtil.formatPretty(biu.getCreateTime(), true));
            ((TextView) row.findViewById(android.R.id.text2)).setText(biu.getContent());
            return row;
        }
    };

    public BiuListFragment(boolean isSend) {
        mIsSend = isSend;
    }

    @Override
    public String getTitle(Context context) {
        return mIsSend ? "我发出的" : "我收到的";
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
    protected void requestData(ObjectRequest<Biu, QXResponse<List<Biu>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getBius(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), mIsSend, pagination);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startFragment(new DetailsBiuFragment(mAdapter.getItem(position).getId()));
    }
}
