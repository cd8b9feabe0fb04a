package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer tasks handed over (uploads or downloads): they are recorded, each download starts at
 * once into its file path, and its row shows the progress. Without tasks handed over (null), the
 * logged-in user's recorded tasks are listed, newest first.
 */
@SuppressLint("ValidFragment")
public class TaskListFragment extends PagerItemFragment {
    private final List<TransferFile> mFiles;
    private final boolean mUpload;
    private LinearLayout mRows;

    public TaskListFragment(List<TransferFile> files, boolean upload) {
        mFiles = files;
        mUpload = upload;
    }

    @Override
    public String getTitle(Context context) {
        return mUpload ? "上传任务" : "下载任务";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRows = new LinearLayout(inflater.getContext());
        mRows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(mRows);
        return scroll;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        List<? extends TransferFile> files = mFiles == null ? new ArrayList<TransferFile>() : mFiles;
        DbUtils db = App.getInstance(getActivity()).getDatabaseUtils();
        try {
            if (mFiles == null) {
                files = db.findAll(Selector.from(mUpload ? UploadTransferFile.class : DownloadTransferFile.class)
                        .where("hostId", "=", App.getInstance(getActivity()).getLoginUsers().getColUid()).orderBy("createTime", true));
            } else {
                for (TransferFile file : mFiles) db.saveOrUpdate(file);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (files.isEmpty()) {
            showEmptyView();
        }
        for (final TransferFile file : files) {
            final TextView row = new TextView(getActivity());
            row.setPadding(32, 24, 32, 24);
            row.setText(mFiles == null ? file.getName() + "  " + file.getCreateTime() : file.getName());
            mRows.addView(row);
            if (mFiles != null && !mUpload) {
                new HttpUtils().download(file.getUrl(), file.getFilePath(), new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        row.setText(file.getName() + "  " + (total > 0 ? current * 100 / total : 0) + "%");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        row.setText(file.getName() + "  已完成");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        row.setText(file.getName() + "  失败：" + msg);
                    }
                });
            }
        }
    }
}
