package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The Biu messages the user sent (isSend) or received.
 */
@SuppressLint("ValidFragment")
public class BiuListFragment extends InfoFragment {

    public BiuListFragment(boolean isSend) {
        super(isSend ? "我发出的" : "我收到的");
    }
}
