package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * A web page filling its container, without action bar or pull to refresh, whose address the
 * host sets (and changes) with setmUrl.
 */
@SuppressLint("ValidFragment")
public class FullWebViewFragment extends WebViewFragment {

    public FullWebViewFragment(String url) {
        super(url);
    }

    /** Loads now when the page is up, else when it comes up. */
    public void setmUrl(String url) {
        mUrl = url;
        if (mWeb != null) {
            loadUrl(url);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public boolean refreshable() {
        return false;
    }
}
