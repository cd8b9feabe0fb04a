package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The ant cloud (the user's cloud files and groups).
 */
@SuppressLint("ValidFragment")
public class AntCloudAndGroupFragment extends InfoFragment {

    public AntCloudAndGroupFragment() {
        super("蚂蚁云");
    }
}
