package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The lecture list (a page of the resource pager).
 */
@SuppressLint("ValidFragment")
public class JiangTangListFragment extends InfoFragment {

    public JiangTangListFragment() {
        super("讲堂");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
