// Stands in for the colour picker preference's dialog: red, green, blue and (when shown) alpha sliders over a preview.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int color) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(color >>> (24 - 8 * i) & 0xFF);
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        bars[0].setVisibility(View.GONE);
        preview.setBackgroundColor(getColor());
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onColorChanged(getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        preview.setBackgroundColor(getColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        int alpha = bars[0].getVisibility() == View.VISIBLE ? bars[0].getProgress() : 0xFF;
        return alpha << 24 | bars[1].getProgress() << 16 | bars[2].getProgress() << 8 | bars[3].getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
