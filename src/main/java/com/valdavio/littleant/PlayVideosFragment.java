package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.List;

/**
 * Plays the videos of the list one after the other. A tap on the picture goes to the
 * OnScreenClickListener, telling whether the video is taller than wide.
 */
@SuppressLint("ValidFragment")
public class PlayVideosFragment extends PagerItemFragment {
    private final List<String> mPaths;
    private int mIndex;
    private VideoView mVideo;
    private OnScreenClickListener mListener;

    public PlayVideosFragment(List<String> paths) {
        mPaths = paths;
    }

    public void setOnScreenClickListener(OnScreenClickListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mVideo = new VideoView(inflater.getContext());
        mVideo.setMediaController(new MediaController(inflater.getContext()));
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (++mIndex < mPaths.size()) {
                    play();
                }
            }
        });
        mVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onScreenClick(v.getHeight() > v.getWidth());
                }
                return false;
            }
        });
        return mVideo;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (mPaths.isEmpty()) {
            showEmptyView();
        } else {
            play();
        }
    }

    /** Lays the picture out again when the host gives it back its small place. */
    public void setVideoSmall() {
        mVideo.requestLayout();
    }

    private void play() {
        mVideo.setVideoPath(mPaths.get(mIndex));
        mVideo.start();
    }

    public interface OnScreenClickListener {
        void onScreenClick(boolean isVertical);
    }
}
