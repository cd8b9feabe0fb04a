package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import com.valdavio.littleant.InfoFragment;
import com.valdavio.littleant.modle.PushSubject;
import java.util.List;

/**
 * Subjects to do on one's own; the listener gets the ones checked.
 */
@SuppressLint("ValidFragment")
public class CheckKnowledgeSubjectFragment extends InfoFragment {

    public CheckKnowledgeSubjectFragment() {
        super("自主做题");
    }

    private OnCheckedDataListener mListener;

    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        mListener = listener;
    }

    public interface OnCheckedDataListener {
        void OnCheckedData(List<PushSubject> lists);
    }
}
