package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import com.valdavio.littleant.InfoFragment;

/**
 * Records the working track of a subject.
 */
@SuppressLint("ValidFragment")
public class RecordGuiJiFragment extends InfoFragment {

    public RecordGuiJiFragment(String subjectId) {
        super("录制轨迹", "题目：" + subjectId);
    }

    public static RecordGuiJiFragment newInstance(String subjectId) {
        return new RecordGuiJiFragment(subjectId);
    }
}
