package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import java.util.ArrayList;

/**
 * The knowledge points; the listener gets the one chosen, setpushSubjects the subjects picked so far.
 */
@SuppressLint("ValidFragment")
public class KnowledgeFragment extends InfoFragment {

    public KnowledgeFragment(boolean choose) {
        super("知识点");
    }

    private OnKnowledgeSelectListener mListener;
    private ArrayList<PushSubject> mPushSubjects;

    public void setOnKnowledgeSelectListener(OnKnowledgeSelectListener listener) {
        mListener = listener;
    }

    public void setpushSubjects(ArrayList<PushSubject> pushSubjects) {
        mPushSubjects = pushSubjects;
    }

    public interface OnKnowledgeSelectListener {
        void onKnowledgeSelect(KnowledgePoint point);
    }
}
