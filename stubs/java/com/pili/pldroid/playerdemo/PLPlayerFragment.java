// Stands in for the PLDroid player demo's fragment (no video): a surface the host can take away, put back and tap.
package com.pili.pldroid.playerdemo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PLPlayerFragment extends Fragment {

    public interface OnClickBackListener {
        void onClickBack();
    }

    public interface OnRtmpListener {
        void onOK(int status);

        void onFAILED(int status);
    }

    protected SurfaceView mSurfaceView;
    private FrameLayout root;
    private ProgressBar loading;
    protected OnClickBackListener onClickBackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        mSurfaceView = new SurfaceView(inflater.getContext());
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurfaceClick(mSurfaceView);
            }
        });
        root.addView(mSurfaceView);
        loading = new ProgressBar(inflater.getContext());
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public boolean isInClass() {
        return false;
    }

    public void setPluginContext(Context context) {
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        onClickBackListener = listener;
    }

    public void setIsFull(boolean full) {
    }

    public void showPlayLoading() {
        if (loading != null) loading.setVisibility(View.VISIBLE);
    }

    public void hidePlayLoading() {
        if (loading != null) loading.setVisibility(View.GONE);
    }

    public void onSurfaceClick(SurfaceView surfaceView) {
    }

    /** Height over width of the video; no video is played, so that of a 16:9 frame. */
    public double getVideoScale() {
        return 9d / 16d;
    }

    /** Puts the surface back into the player after the host has shown it elsewhere. */
    public void reAddSurface() {
        if (root == null || mSurfaceView == null || mSurfaceView.getParent() == root) return;
        if (mSurfaceView.getParent() != null) ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mSurfaceView, 0);
    }
}
