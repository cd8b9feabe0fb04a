package com.valdavio.littleant;

import android.annotation.SuppressLint;

import java.util.Collections;

/**
 * Plays the class's live stream in the video class's player slot (no action bar).
 */
@SuppressLint("ValidFragment")
public class RtmpPlayerFragment extends PlayVideosFragment {

    public RtmpPlayerFragment(String url) {
        super(Collections.singletonList(url));
    }

    public RtmpPlayerFragment(String url, boolean elearning) {
        this(url);
    }
}
