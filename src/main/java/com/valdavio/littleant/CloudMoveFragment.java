package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.CloudFile;

/**
 * Saves a shared cloud file into the user's ant cloud.
 */
@SuppressLint("ValidFragment")
public class CloudMoveFragment extends InfoFragment {

    public CloudMoveFragment(CloudFile folder, String shareId, String cloudFileId, int type, String name) {
        super("保存到蚂蚁云", "文件：" + cloudFileId, name);
    }
}
