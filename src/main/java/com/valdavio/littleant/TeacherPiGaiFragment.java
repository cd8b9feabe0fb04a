package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * A paper's marking for a student.
 */
@SuppressLint("ValidFragment")
public class TeacherPiGaiFragment extends InfoFragment {

    public TeacherPiGaiFragment(Users student, String paperId, double score, boolean finished) {
        super("批改", student.getName(), "试卷：" + paperId);
    }
}
