package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * Saves a shared cloud file into the user's ant cloud: the user's folders, page by page, to choose
 * one; 确定 saves the file there on the server (no folder chosen: the given folder, else the top of
 * the cloud), then closes.
 */
@SuppressLint("ValidFragment")
public class CloudMoveFragment extends RequestFragment<CloudFile> {
    private final CloudFile mFolder;
    private final String mShareId;
    private final String mCloudFileId;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<CloudFile> mAdapter = new EXBaseAdapter<CloudFile>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
            row.setText(getItem(position).getName());
            return row;
        }
    };

    public CloudMoveFragment(CloudFile folder, String shareId, String cloudFileId, int type, String name) {
        mFolder = folder;
        mShareId = shareId;
        mCloudFileId = cloudFileId;
    }

    @Override
    public String getTitle(Context context) {
        return "保存到蚂蚁云";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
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
    protected void requestData(ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getCloudFolders(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText("确定");
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    private void save() {
        int checked = mList.getCheckedItemPosition();
        CloudFile folder = checked >= 0 && checked < mAdapter.getCount() ? mAdapter.getItem(checked) : mFolder;
        WebService.getInsance(getActivity()).saveShareCloudFile(new ObjectRequest<Long, QXResponse<Long>>() {
            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Long> response) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(R.string.save_success);
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), mShareId, mCloudFileId, "" + (folder == null ? 0 : folder.getId()));
    }
}
