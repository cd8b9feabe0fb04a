package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Stand-in of the teacher's live stream pusher (no streaming engine here): shows the push address.
 */
@SuppressLint("ValidFragment")
public class PushRtmpFragment_JS extends InfoFragment {

    public PushRtmpFragment_JS(String url, int type) {
        super("直播推流", url);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
