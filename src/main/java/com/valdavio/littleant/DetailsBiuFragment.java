package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * One Biu message.
 */
@SuppressLint("ValidFragment")
public class DetailsBiuFragment extends InfoFragment {

    public DetailsBiuFragment(long id) {
        super("Biu详情", "编号：" + id);
    }
}
