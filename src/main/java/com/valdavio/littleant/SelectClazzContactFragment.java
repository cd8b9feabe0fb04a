package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.PBClazz;

/**
 * The user's classes, to contact their members.
 */
@SuppressLint("ValidFragment")
public class SelectClazzContactFragment extends InfoFragment {

    public SelectClazzContactFragment(PBClazz clazz) {
        super("我的班级");
    }
}
