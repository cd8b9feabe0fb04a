package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The user's discussions.
 */
@SuppressLint("ValidFragment")
public class DiscussFragment extends InfoFragment {

    public DiscussFragment() {
        super("我的讨论");
    }
}
