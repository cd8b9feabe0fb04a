// Stands in for the KSY screen streaming engine (no capture, no encoding): starting a stream reports that screen recording is unsupported.
package com.valdavio.littleant.ksyrecordscreen;

import android.content.Context;

public class KSYScreenStreamer {
    /** KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED, which the service does not retry. */
    private static final int SCREEN_RECORD_UNSUPPORTED = -2007;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private OnErrorListener onErrorListener;

    public KSYScreenStreamer(Context context) {
    }

    public void setOnInfoListener(OnInfoListener listener) {}
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
    public void setUrl(String url) {}
    public void setTargetResolution(int width, int height) {}
    public void setTargetFps(float fps) {}
    public void setVideoKBitrate(int initial, int max, int min) {}
    public void setAudioKBitrate(int kbps) {}
    public void setEncodeMethod(int method) {}
    public void setIsLandspace(boolean landscape) {}
    public void setEnableStreamStatModule(boolean enable) {}
    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {}
    public void hideWaterMarkLogo() {}
    public void stopStream() {}
    public void release() {}

    public void startStream() {
        if (onErrorListener != null) onErrorListener.onError(SCREEN_RECORD_UNSUPPORTED, 0, 0);
    }
}
