package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Publishes a test paper.
 */
@SuppressLint("ValidFragment")
public class PublishZuJuanFragment extends InfoFragment {

    public PublishZuJuanFragment() {
        super("发布组卷");
    }
}
