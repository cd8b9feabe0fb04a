package com.valdavio.littleant.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.PushSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen subjects, one numbered row each; tapping a row reports its subject.
 */
public class SubjectLinearView extends LinearLayout {
    private ArrayList<PushSubject> subjects = new ArrayList<PushSubject>();
    private OnSubjectClickListener listener;

    public interface OnSubjectClickListener {
        void onSubjectClick(PushSubject subject);
    }

    public SubjectLinearView(Context context) {
        this(context, null);
    }

    public SubjectLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PushSubject> getSubjects() {
        return subjects;
    }

    /** Shows exactly these subjects (after removeAllViews); the list is copied. */
    public void addSubjects(List<PushSubject> list) {
        removeAllViews();
        subjects = new ArrayList<PushSubject>(list);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < subjects.size(); i++) {
            final PushSubject subject = subjects.get(i);
            TextView row = new TextView(getContext());
            row.setPadding(pad, pad, pad, pad);
            row.setSingleLine(true);
            String type = subject.getTypeName() == null ? "" : "[" + subject.getTypeName() + "] ";
            row.setText((i + 1) + ". " + type + Html.fromHtml(subject.getContent() == null ? "" : subject.getContent()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onSubjectClick(subject);
                }
            });
            addView(row);
        }
    }
}
