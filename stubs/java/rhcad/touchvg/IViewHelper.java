// Stands in for TouchVG's IViewHelper: the drawing surface the app draws notes on, saves and reloads.
package rhcad.touchvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface IViewHelper {
    View createSurfaceView(Context context, ViewGroup layout, Bundle savedState);
    View createGraphView(Context context, ViewGroup layout, Bundle savedState);
    void close();
    View getView();
    View getGraphView();
    Context getContext();
    void setCommand(String name);
    void setZoomEnabled(boolean enabled);
    int getLineColor();
    void setLineColor(int argb);
    int getStrokeWidth();
    void setStrokeWidth(int width);
    void eraseView();
    void setContent(String content);
    boolean loadFromFile(String path);
    boolean saveToFile(String path);
    Bitmap snapshot();
    Bitmap snapshot(boolean transparent);
    void startUndoRecord(String path);
    void undo();
    void redo();
}
