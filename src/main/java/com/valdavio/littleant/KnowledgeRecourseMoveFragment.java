package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * Uses the chosen subjects in a knowledge resource: the user's cloud folders, page by page; the one tapped keeps the
 * subjects on the server.
 */
@SuppressLint("ValidFragment")
public class KnowledgeRecourseMoveFragment extends RequestFragment<CloudFile> implements AdapterView.OnItemClickListener {
    private final String mSubjectIds;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    public KnowledgeRecourseMoveFragment(CloudFile folder, String subjectIds, String name, String path, int type) {
        mSubjectIds = subjectIds;
    }

    private final EXBaseAdapter<CloudFile> mAdapter = new EXBaseAdapter<CloudFile>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                ((ImageView) convertView.findViewById(R.id.image)).setImageResource(R.drawable.icon_cloud_file_tab);
                convertView.findViewById(R.id.date).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getName());
            return convertView;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "使用题目";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getCloudFolders(request, App.getInstance(getActivity()).getIdent(), pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudFile folder = mAdapter.getItem(position);
        WebService.getInsance(getActivity()).saveSubjectsToFolder(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
            }

            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                finish();
            }
        }, App.getInstance(getActivity()).getIdent(), folder.getId() + "", mSubjectIds);
    }
}
