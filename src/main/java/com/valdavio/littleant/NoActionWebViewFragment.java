package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * A web page without the share and collect menu; the pages it opens stay without it too.
 */
@SuppressLint("ValidFragment")
public class NoActionWebViewFragment extends WebViewFragment {

    public NoActionWebViewFragment(String url) {
        super(url);
    }

    @Override
    protected boolean shareAble() {
        return false;
    }
}
