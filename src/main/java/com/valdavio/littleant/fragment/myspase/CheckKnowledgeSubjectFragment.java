package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import com.valdavio.littleant.KnowledgeFragment;
import com.valdavio.littleant.modle.PushSubject;
import java.util.ArrayList;
import java.util.List;

/**
 * Subjects to do on one's own: knowledge points, then their subjects with check marks; the listener gets the ones
 * checked and closes this screen when it is done with them.
 */
@SuppressLint("ValidFragment")
public class CheckKnowledgeSubjectFragment extends KnowledgeFragment {
    private final ArrayList<PushSubject> mChecked = new ArrayList<PushSubject>();

    public CheckKnowledgeSubjectFragment() {
        super(true);
        setpushSubjects(mChecked);
    }

    private OnCheckedDataListener mListener;

    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        mListener = listener;
    }

    public interface OnCheckedDataListener {
        void OnCheckedData(List<PushSubject> lists);
    }

    @Override
    public String getTitle(Context context) {
        return "自主做题";
    }

    @Override
    protected void finishForResult(Bundle bundle) {
        mListener.OnCheckedData(mChecked);
    }
}
