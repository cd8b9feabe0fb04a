package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Details of a shared cloud file.
 */
@SuppressLint("ValidFragment")
public class CheckShareCloudFragment extends InfoFragment {

    public CheckShareCloudFragment(String shareId, String name) {
        super("文件详情", "分享编号：" + shareId, name);
    }
}
