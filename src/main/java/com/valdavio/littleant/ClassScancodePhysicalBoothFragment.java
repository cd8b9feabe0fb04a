package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.clazz.StudentLoginProtocol;

import java.io.File;
import java.util.ArrayList;

/**
 * The booth that shows what is scanned in class vid: it joins the class on the class socket, and
 * each photo taken with the camera (through PhotoSelectorActivity, as the page's toTakePhoto) is
 * uploaded and sent to the class (class_zhantai with its url), then shown here.
 */
@SuppressLint("ValidFragment")
public class ClassScancodePhysicalBoothFragment extends BaseFragment implements View.OnClickListener, OnWSListener {
    private static final int REQUEST_CODE_TAKEPHOTO = 10086;
    private final String mVid;
    private TextView mState;
    private ImageView mImage;
    private View mTakePhoto;

    public ClassScancodePhysicalBoothFragment(String vid) {
        mVid = vid;
    }

    @Override
    public String getTitle(Context context) {
        return "扫码展台";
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
        View view = inflater.inflate(R.layout.class_booth_layout, container, false);
        mState = (TextView) view.findViewById(R.id.state);
        mImage = (ImageView) view.findViewById(R.id.image);
        mTakePhoto = view.findViewById(R.id.take_photo);
        mTakePhoto.setOnClickListener(this);
        mTakePhoto.setEnabled(false);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mState.setText("正在连接课堂...");
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        ClazzConnection.getInstance(getActivity()).connect(App.WS_URL, new StudentLoginProtocol(App.getInstance(getActivity()).getLoginUsers(), Long.parseLong(mVid)));
    }

    @Override
    public void onClick(View v) {
        if (v == mTakePhoto) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            intent.putExtra("takephoto", "takephoto");
            startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKEPHOTO || resultCode != Activity.RESULT_OK) {
            return;
        }
        File photo = new File(((ArrayList<PhotoModel>) data.getSerializableExtra("photos")).get(0).getOriginalPath());
        mState.setText("正在上传...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", photo);
        params.addBodyParameter("fileFileName", photo.getName());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> res) {
                JsonProtocol protocol = new JsonProtocol(JsonProtocol.command_zhantai);
                protocol.put("url", res.result);
                ClazzConnection.getInstance(getActivity()).send(protocol);
                if (getActivity() != null) {
                    App.getInstance(getActivity()).getBitmapUtils().display(mImage, res.result);
                    mState.setText("已发送到课堂");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() != null) {
                    mState.setText("上传失败：" + msg);
                }
            }
        });
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        if ("studentLogin".equals(protocol.getCommand())) {
            mState.setText("已连接课堂，请拍照");
            mTakePhoto.setEnabled(true);
        }
    }

    @Override
    public void onConnect(boolean isReconnect) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onWarn(String warn) {
        showMessageDialog(warn);
    }

    @Override
    public void onError(String error) {
        mState.setText(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        ClazzConnection.getInstance(getActivity()).disconnect();
    }
}
