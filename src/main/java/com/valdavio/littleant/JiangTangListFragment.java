package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The lecture list (a page of the resource pager): the school's lecture videos, newest first,
 * page by page; a tap plays the video full screen as the class pages' startPlayer call does.
 */
@SuppressLint("ValidFragment")
public class JiangTangListFragment extends RequestFragment<Material> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Material> mAdapter = new EXBaseAdapter<Material>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position).getName());
            return row;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "讲堂";
    }

    @Override
    protected boolean hasActionBar() {
        return false;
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
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getLectures(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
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
        Material lecture = mAdapter.getItem(position);
        if (lecture.getAttachements() != null && !lecture.getAttachements().isEmpty()) {
            Intent intent = new Intent(getActivity(), ClassCardNewPLVideoPlayActivity.class);
            intent.putExtra("videopath", lecture.getAttachements().get(0).getPath());
            intent.putExtra("isClick", false);
            startActivity(intent);
        }
    }
}
