package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The user's collection.
 */
@SuppressLint("ValidFragment")
public class CollectListFragment extends InfoFragment {

    public CollectListFragment() {
        super("我的收藏");
    }
}
