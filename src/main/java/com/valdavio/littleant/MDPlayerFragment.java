package com.valdavio.littleant;

import android.annotation.SuppressLint;

import java.util.Collections;

/**
 * Plays one video, with the given title.
 */
@SuppressLint("ValidFragment")
public class MDPlayerFragment extends LiveInfoPlayerMultiFragment {

    public MDPlayerFragment(String path, String title) {
        super(Collections.singletonList(path), title);
    }
}
