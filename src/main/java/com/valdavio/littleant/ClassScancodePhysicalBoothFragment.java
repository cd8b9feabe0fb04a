package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The booth that shows what is scanned in class vid.
 */
@SuppressLint("ValidFragment")
public class ClassScancodePhysicalBoothFragment extends InfoFragment {

    public ClassScancodePhysicalBoothFragment(String vid) {
        super("扫码展台", "课堂：" + vid);
    }
}
