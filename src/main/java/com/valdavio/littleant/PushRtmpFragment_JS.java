package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ksyrecordscreen.KSYScreenStreamer;

/**
 * The live push view of the student on the mic: pushes to url through the streaming engine (a
 * plain stand-in here, which sends no picture) and shows the push state. A failed push is stopped
 * and started again 3 s later, as ClassRecordScreenService does.
 */
@SuppressLint("ValidFragment")
public class PushRtmpFragment_JS extends BaseFragment {
    private final String mUrl;
    private KSYScreenStreamer mStreamer;
    private TextView mState;
    private Handler mHandler = new Handler();

    private Runnable mRestart = new Runnable() {
        @Override
        public void run() {
            mState.setText("正在重连...");
            mStreamer.startStream();
        }
    };

    public PushRtmpFragment_JS(String url, int type) {
        mUrl = url;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mState = new TextView(inflater.getContext());
        mState.setGravity(Gravity.CENTER);
        mState.setBackgroundColor(Color.BLACK);
        mState.setTextColor(Color.WHITE);
        return mState;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mState.setText("正在连接...");
        mStreamer = new KSYScreenStreamer(getActivity());
        mStreamer.setUrl(mUrl);
        mStreamer.setOnInfoListener(new KSYScreenStreamer.OnInfoListener() {
            @Override
            public void onInfo(int what, int msg1, int msg2) {
                if (what == 0) {
                    mState.setText("推流中");
                }
            }
        });
        mStreamer.setOnErrorListener(new KSYScreenStreamer.OnErrorListener() {
            @Override
            public void onError(int what, int msg1, int msg2) {
                mState.setText("推流失败");
                mStreamer.stopStream();
                mHandler.removeCallbacks(mRestart);
                mHandler.postDelayed(mRestart, 3000);
            }
        });
        mStreamer.startStream();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRestart);
        if (mStreamer != null) {
            mStreamer.release();
        }
    }
}
