package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.ExmPush;
import java.util.LinkedHashMap;

/**
 * Compares the classes of the chosen pushes of one paper.
 */
@SuppressLint("ValidFragment")
public class ClassCompareFragment extends InfoFragment {

    public ClassCompareFragment(LinkedHashMap<Long, ExmPush> exams) {
        super("班级对比", names(exams));
    }

    private static String names(LinkedHashMap<Long, ExmPush> exams) {
        StringBuilder names = new StringBuilder();
        for (ExmPush exam : exams.values()) {
            names.append(exam.getClazz().getGrade().getName()).append(exam.getClazz().getName()).append('\n');
        }
        return names.toString();
    }
}
