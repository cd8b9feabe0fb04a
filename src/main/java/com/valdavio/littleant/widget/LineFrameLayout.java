package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ruled paper: horizontal lines every 40dp across the whole layout, behind handwriting.
 */
public class LineFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();

    public LineFrameLayout(Context context) {
        this(context, null);
    }

    public LineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xffc8d8e8);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 40 * getResources().getDisplayMetrics().density;
        for (float y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
