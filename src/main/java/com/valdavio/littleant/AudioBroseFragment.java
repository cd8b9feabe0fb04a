package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.valdavio.littleant.utils.AudioPlayer;

/**
 * Plays an audio address and shows it under the title; leaving the screen stops it.
 */
@SuppressLint("ValidFragment")
public class AudioBroseFragment extends InfoFragment {
    private final String mUrl;

    public AudioBroseFragment(String url, String title) {
        super(title, url);
        mUrl = url;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        AudioPlayer.getInstance().startPlay(mUrl, null);
    }
}
