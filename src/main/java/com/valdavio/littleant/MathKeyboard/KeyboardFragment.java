package com.valdavio.littleant.MathKeyboard;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A math keyboard shown at the bottom of the screen: each key hands its text to the listener
 * (the web page's input), "完成" closes it.
 */
public class KeyboardFragment extends DialogFragment {
    public static final String TAG = "KeyboardFragment";
    private static final String[] KEYS = {
            "7", "8", "9", "+", "-", "(", ")",
            "4", "5", "6", "×", "÷", "[", "]",
            "1", "2", "3", "=", "<", ">", "%",
            "0", ".", "π", "√", "²", "³", "/",
            "x", "y", "≠", "≤", "≥", "删除", "完成"};
    private ItemOnClickInterface itemOnClickInterface;

    public interface ItemOnClickInterface {
        void onItemClick(String content);
    }

    public void setInterface(ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(7);
        int width = getResources().getDisplayMetrics().widthPixels / 7;
        for (final String key : KEYS) {
            Button b = new Button(getActivity());
            b.setText(key);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("完成".equals(key)) {
                        dismiss();
                    } else if (itemOnClickInterface != null) {
                        itemOnClickInterface.onItemClick(key);
                    }
                }
            });
            grid.addView(b, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(grid);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }
}
