// Stands in for the floating action menu library's menu: a column of buttons that its toggle shows and hides.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout implements View.OnClickListener {
    private FadingBackgroundView fading;
    private OnFloatingActionMenuSelectedListener listener;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionButton) getChildAt(i).setOnClickListener(this);
        }
        showItems(false);
    }

    public void setFadingBackgroundView(FadingBackgroundView view) {
        fading = view;
        view.setOnClickListener(this);
    }

    public void setOnFloatingActionMenuSelectedListener(OnFloatingActionMenuSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof FloatingActionToggleButton) {
            FloatingActionToggleButton toggle = (FloatingActionToggleButton) v;
            toggle.setToggle(!toggle.isToggleOn());
        } else if (v == fading) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof FloatingActionToggleButton) ((FloatingActionToggleButton) getChildAt(i)).toggleOff();
            }
            return;
        }
        if (listener != null) listener.onFloatingActionMenuSelected((FloatingActionButton) v);
    }

    void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof FloatingActionToggleButton)) child.setVisibility(show ? VISIBLE : GONE);
        }
        if (fading != null) fading.setVisibility(show ? VISIBLE : GONE);
    }
}
