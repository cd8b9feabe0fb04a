package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.ExmPush;

/**
 * An exam pushed to the student.
 */
@SuppressLint("ValidFragment")
public class StudentExamContentFragment extends InfoFragment {

    public StudentExamContentFragment(ExmPush exam) {
        super("考试", exam.getPaper() == null ? null : exam.getPaper().getTitle());
    }
}
