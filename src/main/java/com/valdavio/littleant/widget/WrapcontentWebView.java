package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view as tall as its page, for use inside a scrolling parent.
 */
public class WrapcontentWebView extends WebView {
    public WrapcontentWebView(Context context) {
        super(context);
    }

    public WrapcontentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
