package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * A class (not a video class) the user is in: the class's tabs on the class socket as the video
 * class has them, with no player.
 */
@SuppressLint("ValidFragment")
public class ClassTabHostFragment extends VideoClassTabHostFragment {

    public ClassTabHostFragment(long vid) {
        this(vid, 0);
    }

    public ClassTabHostFragment(long vid, long teacherId) {
        super(vid, teacherId);
    }

    @Override
    protected void replaceRtmpPlayerFragment() {
    }
}
