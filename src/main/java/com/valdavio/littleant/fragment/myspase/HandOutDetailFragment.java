package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdavio.littleant.HandoutNotesDetailFragment;

/**
 * The handouts pushed in class vid, as a page of a class's screens.
 */
@SuppressLint("ValidFragment")
public class HandOutDetailFragment extends HandoutNotesDetailFragment {
    private boolean mHasActionBar;

    public HandOutDetailFragment(String vid) {
        super(vid);
    }

    public static HandOutDetailFragment newInstance(String vid, boolean hasActionBar) {
        HandOutDetailFragment fragment = new HandOutDetailFragment(vid);
        fragment.mHasActionBar = hasActionBar;
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return "讲义回顾";
    }

    @Override
    protected boolean hasActionBar() {
        return mHasActionBar;
    }
}
