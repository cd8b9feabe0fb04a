package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The notable teachers' spaces.
 */
@SuppressLint("ValidFragment")
public class SiftTeacherFragment extends InfoFragment {

    public SiftTeacherFragment() {
        super("名师空间");
    }
}
