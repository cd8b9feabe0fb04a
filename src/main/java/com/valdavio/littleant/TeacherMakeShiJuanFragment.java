package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Makes a test paper.
 */
@SuppressLint("ValidFragment")
public class TeacherMakeShiJuanFragment extends InfoFragment {

    public TeacherMakeShiJuanFragment() {
        super("组卷");
    }
}
