package com.lantavel.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** Sets chat and comment texts, with the user names in them coloured. */
public class TextBrowUtils {
    private static final String NAME_COLOR = "#7a809b";
    private static TextBrowUtils sInstance;

    public static synchronized TextBrowUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new TextBrowUtils();
        return sInstance;
    }

    public void setBrowText(TextView view, String text) {
        view.setText(text);
    }

    /** name coloured where text starts with it, e.g. "Tom: hello". */
    public void setBrowText2color(TextView view, String text, String name) {
        SpannableString s = new SpannableString(text);
        color(s, name, 0, NAME_COLOR);
        view.setText(s);
    }

    /** "from 回复 to: content" with both names in color; content is the full text again. */
    public void setBrowText(TextView view, String text, String from, String to, String content, String color) {
        SpannableString s = new SpannableString(text);
        int end = color(s, from, 0, color);
        color(s, to, end, color);
        view.setText(s);
    }

    private static int color(SpannableString s, String name, int from, String color) {
        int start = name == null ? -1 : s.toString().indexOf(name, from);
        if (start < 0) return from;
        s.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return start + name.length();
    }
}
