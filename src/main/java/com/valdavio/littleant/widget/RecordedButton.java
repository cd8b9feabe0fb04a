package com.valdavio.littleant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The record button: a long press starts recording (the button grows), lifting ends it. A ring
 * shows the progress out of max, with a mark at each split; in delete mode the last piece is red.
 * Reaching max calls onOver.
 */
public class RecordedButton extends View {
    private static final int LONG_PRESS = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<Integer> splits = new ArrayList<Integer>();
    private int max = 1, progress;
    private boolean longPressed, opened, deleteMode;
    private OnGestureListener listener;

    public interface OnGestureListener {
        void onLongClick();

        void onClick();

        void onLift();

        void onOver();
    }

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            opened = true;
            invalidate();
            if (listener != null) listener.onLongClick();
        }
    };

    public RecordedButton(Context context) {
        this(context, null);
    }

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (progress >= max && listener != null) listener.onOver();
    }

    /** Marks the current progress as the start of a new piece. */
    public void setSplit() {
        splits.add(progress);
        invalidate();
    }

    public void cleanSplit() {
        splits.clear();
        invalidate();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        invalidate();
    }

    /** Back to the small, idle button. */
    public void closeButton() {
        opened = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                postDelayed(longPress, LONG_PRESS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (listener != null) {
                    if (longPressed) listener.onLift();
                    else if (event.getAction() == MotionEvent.ACTION_UP) listener.onClick();
                }
                longPressed = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float ring = r / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88dddddd);
        canvas.drawCircle(cx, cy, opened ? r : r * 0.8f, paint);
        paint.setColor(opened ? 0xffff4040 : 0xffffffff);
        canvas.drawCircle(cx, cy, opened ? r * 0.45f : r * 0.6f, paint);
        if (progress <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        oval.set(cx - r + ring / 2, cy - r + ring / 2, cx + r - ring / 2, cy + r - ring / 2);
        int last = splits.isEmpty() ? 0 : splits.get(splits.size() - 1);
        paint.setColor(0xff3fc66f);
        canvas.drawArc(oval, -90, 360f * (deleteMode ? last : progress) / max, false, paint);
        if (deleteMode) {
            paint.setColor(0xffff4040);
            canvas.drawArc(oval, -90 + 360f * last / max, 360f * (progress - last) / max, false, paint);
        }
        paint.setColor(0xffffffff);
        for (int s : splits) {
            if (s > 0) canvas.drawArc(oval, -90 + 360f * s / max, 2, false, paint);
        }
    }
}
