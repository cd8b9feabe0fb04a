package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * A class (not a video class) the user is in.
 */
@SuppressLint("ValidFragment")
public class ClassTabHostFragment extends InfoFragment {

    public ClassTabHostFragment(long vid) {
        this(vid, 0);
    }

    public ClassTabHostFragment(long vid, long teacherId) {
        super("课堂", "课堂编号：" + vid, teacherId > 0 ? "教师编号：" + teacherId : null);
    }
}
