package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

/**
 * A tab's indicator: icon over title (coloured when the tab is selected), and a red count badge
 * (id badger) at its top right, hidden until set.
 */
public class TabView extends FrameLayout {
    private final ImageView icon;
    private final TextView title;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(0, (int) (5 * d), 0, (int) (5 * d));
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xff3a9bf0, 0xff666666}));
        box.addView(icon);
        box.addView(title);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView badger = new TextView(context);
        badger.setId(R.id.badger);
        badger.setTextColor(0xffffffff);
        badger.setTextSize(10);
        badger.setGravity(Gravity.CENTER);
        badger.setMinWidth((int) (16 * d));
        badger.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xffff3b30);
        bg.setCornerRadius(8 * d);
        badger.setBackgroundDrawable(bg);
        badger.setVisibility(GONE);
        addView(badger, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * d), Gravity.TOP | Gravity.RIGHT));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }
}
