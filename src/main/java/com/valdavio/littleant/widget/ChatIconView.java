package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.photoselector.util.ExImageLoader;

import java.util.List;

/**
 * A chat's icon built from its members' avatars: one, a 2x2 grid up to four, a 3x3 grid up to
 * nine, each cell of the size set by setImageLayoutParams.
 */
public class ChatIconView extends GridLayout {
    private int cellSize;

    public ChatIconView(Context context) {
        this(context, null);
    }

    public ChatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setImageLayoutParams(int size) {
        cellSize = size;
    }

    public void setAvatar(List<String> avatars) {
        removeAllViews();
        int n = Math.min(avatars.size(), 9);
        setColumnCount(n <= 1 ? 1 : n <= 4 ? 2 : 3);
        for (int i = 0; i < n; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams();
            lp.width = lp.height = n == 1 ? cellSize * 2 : cellSize;
            addView(image, lp);
            ExImageLoader.loadImg(getContext(), avatars.get(i), image);
        }
    }
}
