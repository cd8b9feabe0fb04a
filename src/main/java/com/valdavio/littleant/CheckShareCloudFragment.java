package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

/**
 * A shared cloud file from the server: its name, size and owner; 下载 downloads it as the cloud
 * does, 保存到蚂蚁云 saves it into a folder of the user's cloud.
 */
@SuppressLint("ValidFragment")
public class CheckShareCloudFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mShareId;
    private final String mName;
    private CloudFile mFile;
    private TextView mInfo;
    private Button mDownload, mSave;

    public CheckShareCloudFragment(String shareId, String name) {
        mShareId = shareId;
        mName = name;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mInfo = new TextView(inflater.getContext());
        mInfo.setText(mName);
        mDownload = new Button(inflater.getContext());
        mDownload.setText("下载");
        mSave = new Button(inflater.getContext());
        mSave.setText("保存到蚂蚁云");
        for (View v : new View[]{mInfo, mDownload, mSave}) {
            root.addView(v);
        }
        mDownload.setOnClickListener(this);
        mSave.setOnClickListener(this);
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        WebService.getInsance(getActivity()).getShareCloudFile(new ObjectRequest<CloudFile, QXResponse<CloudFile>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<CloudFile> response) {
                if (getActivity() == null) return;
                dismissLoading();
                mFile = response.getResult();
                mInfo.setText(mFile.getName() + "\n大小：" + Formatter.formatFileSize(getActivity(), mFile.getLength())
                        + "\n分享者：" + mFile.getUser().getName());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, mShareId);
    }

    @Override
    public void onClick(View v) {
        if (mFile == null) {
            return;
        }
        if (v == mDownload) {
            new JSInterface(this).downLoad(mFile);
        } else if (v == mSave) {
            startFragment(new CloudMoveFragment(null, mShareId, "" + mFile.getId(), 3, mFile.getName()));
        }
    }
}
