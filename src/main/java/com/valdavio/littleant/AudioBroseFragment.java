package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.utils.AudioPlayer;

/**
 * Plays an audio address with the app's player: its state and a play/stop button under the title;
 * leaving the screen stops it (BaseFragment.onDestroy).
 */
@SuppressLint("ValidFragment")
public class AudioBroseFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mUrl, mTitle;
    private TextView mState;
    private Button mControl;

    public AudioBroseFragment(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    @Override
    public String getTitle(Context context) {
        return mTitle;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView url = new TextView(inflater.getContext());
        url.setText(mUrl);
        mState = new TextView(inflater.getContext());
        mControl = new Button(inflater.getContext());
        mControl.setOnClickListener(this);
        layout.addView(url);
        layout.addView(mState);
        layout.addView(mControl);
        return layout;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        play();
    }

    @Override
    public void onClick(View v) {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stopPlay();
            showStopped();
        } else {
            play();
        }
    }

    private void play() {
        mState.setText("正在播放");
        mControl.setText("停止");
        AudioPlayer.getInstance().startPlay(mUrl, new AudioPlayer.AudioPlayListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                showStopped();
            }

            @Override
            public void onError() {
                showStopped();
            }
        });
    }

    private void showStopped() {
        mState.setText("已停止");
        mControl.setText("播放");
    }
}
