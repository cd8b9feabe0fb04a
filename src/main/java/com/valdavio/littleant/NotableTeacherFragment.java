package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * A notable teacher's classes.
 */
@SuppressLint("ValidFragment")
public class NotableTeacherFragment extends InfoFragment {

    public NotableTeacherFragment(long teacherId) {
        super("名师", "教师编号：" + teacherId);
    }
}
