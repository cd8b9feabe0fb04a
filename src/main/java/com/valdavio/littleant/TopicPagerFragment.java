package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The topics tab of the main screen.
 */
@SuppressLint("ValidFragment")
public class TopicPagerFragment extends InfoFragment {

    public TopicPagerFragment() {
        super("朋友圈");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
