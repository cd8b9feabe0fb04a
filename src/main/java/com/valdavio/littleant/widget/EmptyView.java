package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a screen shows over its content when it has nothing to show: an icon and a message,
 * side by side in landscape (setIsTransverse) and stacked otherwise. Hidden until shown.
 */
public class EmptyView extends LinearLayout {
    private final ImageView icon;
    private final TextView message;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setClickable(true);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        message = new TextView(context);
        message.setText("暂无数据");
        message.setTextColor(0xff999999);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        addView(icon);
        addView(message);
        setVisibility(GONE);
    }

    public void setEmptyMessage(String text) {
        message.setText(text);
    }

    public void setEmptyIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }

    public void setIsTransverse(boolean transverse) {
        setOrientation(transverse ? HORIZONTAL : VERTICAL);
    }
}
