package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The electronic tutoring books (a page of the resource pager).
 */
@SuppressLint("ValidFragment")
public class JiaoFuListFragment extends InfoFragment {

    public JiaoFuListFragment() {
        super("电子教辅");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
