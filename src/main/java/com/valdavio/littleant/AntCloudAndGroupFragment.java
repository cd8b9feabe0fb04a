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
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The ant cloud: the user's cloud files at the top, or in the given folder, page by page. A folder
 * opens its files, a file downloads as the page's downLoadFile call does; 传输列表 opens the upload
 * and download tasks.
 */
@SuppressLint("ValidFragment")
public class AntCloudAndGroupFragment extends RequestFragment<CloudFile> implements AdapterView.OnItemClickListener {
    private final CloudFile mFolder;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<CloudFile> mAdapter = new EXBaseAdapter<CloudFile>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position).getName());
            return row;
        }
    };

    public AntCloudAndGroupFragment() {
        this(null);
    }

    public AntCloudAndGroupFragment(CloudFile folder) {
        mFolder = folder;
    }

    @Override
    public String getTitle(Context context) {
        return mFolder == null ? context.getString(R.string.ant_cloud) : mFolder.getName();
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
        WebService.getInsance(getActivity()).getCloudFiles(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                "" + (mFolder == null ? 0 : mFolder.getId()), pagination);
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
        setRightText("传输列表");
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new TaskUploadAndDownloadFragment());
            }
        });
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudFile file = mAdapter.getItem(position);
        if (file.isFolder()) {
            startFragment(new AntCloudAndGroupFragment(file));
        } else {
            new JSInterface(this).downLoad(file);
        }
    }
}
