package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.util.ExImageLoader;

/**
 * A contact in a row of contacts: round avatar over the name.
 */
public class ContactHeaderView extends LinearLayout {
    private final CircleImageView avatar;
    private final TextView title;

    public ContactHeaderView(Context context) {
        this(context, null);
    }

    public ContactHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setPadding(size / 6, size / 6, size / 6, size / 6);
        avatar = new CircleImageView(context);
        addView(avatar, new LayoutParams(size, size));
        title = new TextView(context);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        addView(title);
    }

    public void setAvatar(String url) {
        ExImageLoader.loadImg(getContext(), url, avatar);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
