package com.valdavio.littleant.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh layout whose pull can be switched off (setCanRefresh) apart from its enabled
 * state, and that can start a refresh from code (autoRefresh).
 */
public class ExSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean canRefresh = true;
    private OnRefreshListener listener;

    public ExSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(listener);
    }

    /** Shows the spinner and refreshes as if pulled. */
    public void autoRefresh() {
        setRefreshing(true);
        if (listener != null) listener.onRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canRefresh && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canRefresh && super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return canRefresh && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
