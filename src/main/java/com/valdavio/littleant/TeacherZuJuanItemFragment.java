package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.ExmPaper;

/**
 * One test paper.
 */
@SuppressLint("ValidFragment")
public class TeacherZuJuanItemFragment extends InfoFragment {

    public TeacherZuJuanItemFragment(ExmPaper paper) {
        super("试卷", paper.getTitle());
    }
}
