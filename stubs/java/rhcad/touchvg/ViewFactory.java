// Stands in for TouchVG's ViewFactory and drawing engine: freehand strokes (or erasing) on a bitmap, kept in PNG files.
package rhcad.touchvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class ViewFactory {

    public static IViewHelper createHelper() {
        return new Helper();
    }

    private static class Helper implements IViewHelper {
        private Board board;
        private String command = "splines";
        private int color = Color.BLACK, width = 3;
        /** The drawing on a transparent ground; null while nothing is drawn. */
        private volatile Bitmap bitmap;
        private final LinkedList<Bitmap> undos = new LinkedList<Bitmap>(), redos = new LinkedList<Bitmap>();

        public View createSurfaceView(Context context, ViewGroup layout, Bundle savedState) {
            board = new Board(context);
            layout.addView(board, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return board;
        }

        public View createGraphView(Context context, ViewGroup layout, Bundle savedState) {
            return createSurfaceView(context, layout, savedState);
        }

        public void close() {
            if (board != null && board.getParent() != null) ((ViewGroup) board.getParent()).removeView(board);
            board = null;
        }

        public View getView() { return board; }
        public View getGraphView() { return board; }
        public Context getContext() { return board == null ? null : board.getContext(); }
        public void setCommand(String name) { command = name; }
        public void setZoomEnabled(boolean enabled) {}
        public int getLineColor() { return color; }
        public void setLineColor(int argb) { color = argb; }
        public int getStrokeWidth() { return width; }
        public void setStrokeWidth(int width) { this.width = width; }

        public void eraseView() {
            bitmap = null;
            undos.clear();
            redos.clear();
            refresh();
        }

        /** The engine's own shape format is not drawn by the stand-in: the view is only cleared. */
        public void setContent(String content) {
            eraseView();
        }

        public boolean loadFromFile(String path) {
            Bitmap loaded = BitmapFactory.decodeFile(path);
            if (loaded == null) return false;
            bitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
            refresh();
            return true;
        }

        /** An empty drawing is saved as an empty file. */
        public boolean saveToFile(String path) {
            File file = new File(path);
            file.getAbsoluteFile().getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    Bitmap b = bitmap;
                    return b == null || b.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                return false;
            }
        }

        public Bitmap snapshot() {
            return snapshot(false);
        }

        public Bitmap snapshot(boolean transparent) {
            Bitmap b = bitmap;
            int w = board != null && board.getWidth() > 0 ? board.getWidth() : b != null ? b.getWidth() : 1;
            int h = board != null && board.getHeight() > 0 ? board.getHeight() : b != null ? b.getHeight() : 1;
            Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (!transparent) shot.eraseColor(Color.WHITE);
            if (b != null) new Canvas(shot).drawBitmap(b, 0, 0, null);
            return shot;
        }

        public void startUndoRecord(String path) {
            undos.clear();
            redos.clear();
        }

        public void undo() {
            if (undos.isEmpty()) return;
            redos.push(bitmap);
            bitmap = undos.pop();
            refresh();
        }

        public void redo() {
            if (redos.isEmpty()) return;
            undos.push(bitmap);
            bitmap = redos.pop();
            refresh();
        }

        private void refresh() {
            if (board != null) board.postInvalidate();
        }

        private class Board extends View {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private Path stroke;

            Board(Context context) {
                super(context);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                Bitmap b = bitmap;
                if (b != null) canvas.drawBitmap(b, 0, 0, null);
                if (stroke != null && !"erase".equals(command)) canvas.drawPath(stroke, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if ("select".equals(command) || getWidth() == 0 || getHeight() == 0) return false;
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    boolean erase = "erase".equals(command);
                    paint.setColor(color);
                    paint.setStrokeWidth(width * getResources().getDisplayMetrics().density * (erase ? 4 : 1));
                    paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                    stroke = new Path();
                    stroke.moveTo(e.getX(), e.getY());
                } else if (stroke != null) {
                    stroke.lineTo(e.getX() + 0.1f, e.getY());
                    if (e.getActionMasked() == MotionEvent.ACTION_UP) commit();
                }
                invalidate();
                return true;
            }

            /** Draws the finished stroke into the bitmap, keeping the previous drawing for undo. */
            private void commit() {
                Bitmap b = bitmap;
                undos.push(b == null ? null : b.copy(Bitmap.Config.ARGB_8888, true));
                if (undos.size() > 20) undos.removeLast();
                redos.clear();
                if (b == null || b.getWidth() < getWidth() || b.getHeight() < getHeight()) {
                    Bitmap grown = Bitmap.createBitmap(Math.max(getWidth(), b == null ? 0 : b.getWidth()),
                            Math.max(getHeight(), b == null ? 0 : b.getHeight()), Bitmap.Config.ARGB_8888);
                    if (b != null) new Canvas(grown).drawBitmap(b, 0, 0, null);
                    b = grown;
                }
                new Canvas(b).drawPath(stroke, paint);
                bitmap = b;
                stroke = null;
            }
        }
    }
}
