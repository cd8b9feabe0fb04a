package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that draws a thin loading bar along its top while a page loads (unless switched
 * off) and reports its scrolling.
 */
public class ProgressWebView extends WebView {
    private final Paint paint = new Paint();
    private boolean progressVisible = true;
    private OnScrollChangeCallback scrollChangeCallback;

    public interface OnScrollChangeCallback {
        void onScroll(int x, int y);
    }

    public interface OnPageLoadListener {
        void onPageLoaded();
    }

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3a9bf0);
    }

    public void setProgressVisiblity(boolean visible) {
        progressVisible = visible;
        invalidate();
    }

    public boolean isLoading() {
        return getProgress() < 100;
    }

    public void setScrollChangeCallback(OnScrollChangeCallback callback) {
        scrollChangeCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeCallback != null) scrollChangeCallback.onScroll(l, t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (progressVisible && isLoading()) {
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth() * getProgress() / 100f, getScrollY() + h, paint);
            postInvalidateDelayed(50);
        }
    }
}
