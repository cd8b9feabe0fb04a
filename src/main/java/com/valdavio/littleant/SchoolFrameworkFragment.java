package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Structure;

/**
 * The school's structure.
 */
@SuppressLint("ValidFragment")
public class SchoolFrameworkFragment extends InfoFragment {

    public SchoolFrameworkFragment(Structure root, Structure current, boolean editable) {
        super("学校架构", current.getName());
    }
}
