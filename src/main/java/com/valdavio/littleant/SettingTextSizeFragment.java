package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valdavio.littleant.utils.FontScaleUtils;

/**
 * Chooses the app's text size; the choice is kept and applied at once.
 */
public class SettingTextSizeFragment extends PagerItemFragment implements RadioGroup.OnCheckedChangeListener {
    private static final float[] SCALES = {0.85f, 1f, 1.15f, 1.3f};
    private static final String[] STYLES = {"小", "标准", "大", "超大"};

    @Override
    public String getTitle(Context context) {
        return "字体大小";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        RadioGroup group = new RadioGroup(inflater.getContext());
        String current = FontScaleUtils.getInstance(inflater.getContext()).getSizeStyle();
        for (int i = 0; i < STYLES.length; i++) {
            RadioButton button = new RadioButton(inflater.getContext());
            button.setId(i + 1);
            button.setText(STYLES[i]);
            button.setTextSize(16 * SCALES[i]);
            group.addView(button);
            if (STYLES[i].equals(current)) {
                group.check(i + 1);
            }
        }
        group.setOnCheckedChangeListener(this);
        return group;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FontScaleUtils utils = FontScaleUtils.getInstance(getActivity());
        utils.setFontScale(SCALES[checkedId - 1]);
        utils.displayFontScale();
        finish();
    }
}
