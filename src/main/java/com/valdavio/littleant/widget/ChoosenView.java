package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * The options of a choice question: radio buttons for single choice, check boxes for multiple
 * choice. getAnswer gives the chosen options in order, joined ("A", "ACD"), or null if none.
 */
public class ChoosenView extends RadioGroup {
    public ChoosenView(Context context) {
        super(context);
    }

    public ChoosenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSingleChoosen(List<String> choosens) {
        for (String c : choosens) {
            RadioButton b = new RadioButton(getContext());
            b.setText(c);
            addView(b);
        }
    }

    public void addMultiChoosen(List<String> choosens) {
        for (String c : choosens) {
            CheckBox b = new CheckBox(getContext());
            b.setText(c);
            addView(b);
        }
    }

    public String getAnswer() {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            CompoundButton b = (CompoundButton) getChildAt(i);
            if (b.isChecked()) answer.append(b.getText());
        }
        return answer.length() == 0 ? null : answer.toString();
    }
}
