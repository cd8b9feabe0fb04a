package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

/**
 * Plays the videos of a material, with its name as title.
 */
@SuppressLint("ValidFragment")
public class LiveInfoPlayerMultiFragment extends PlayVideosFragment {
    private final String mTitle;

    public LiveInfoPlayerMultiFragment(List<String> paths, String title) {
        super(paths);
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
}
