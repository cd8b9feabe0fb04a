// Stands in for the KSY screen streaming engine (no capture, no encoding): a stream "opens" when the push
// URL's host takes a TCP connection on its port (rtmp's 1935 if none), else it fails to connect; either is
// reported on the main thread, unless the stream was stopped or released meanwhile.
package com.valdavio.littleant.ksyrecordscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class KSYScreenStreamer {
    private static final int OPEN_STREAM_SUCCESS = 0, CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private String url;
    private volatile int streams;

    public KSYScreenStreamer(Context context) {
    }

    public void setOnInfoListener(OnInfoListener listener) { onInfoListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
    public void setUrl(String url) { this.url = url; }
    public void setTargetResolution(int width, int height) {}
    public void setTargetFps(float fps) {}
    public void setVideoKBitrate(int initial, int max, int min) {}
    public void setAudioKBitrate(int kbps) {}
    public void setEncodeMethod(int method) {}
    public void setIsLandspace(boolean landscape) {}
    public void setEnableStreamStatModule(boolean enable) {}
    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {}
    public void hideWaterMarkLogo() {}
    public void stopStream() { streams++; }
    public void release() { streams++; }

    public void startStream() {
        final int stream = ++streams;
        new Thread() {
            @Override
            public void run() {
                boolean open;
                try (Socket socket = new Socket()) {
                    URI uri = URI.create(url);
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 3000);
                    open = true;
                } catch (Exception e) {
                    open = false;
                }
                final boolean opened = open;
                handler.post(new Runnable() {
                    public void run() {
                        if (stream != streams) return;
                        if (opened && onInfoListener != null) onInfoListener.onInfo(OPEN_STREAM_SUCCESS, 0, 0);
                        if (!opened && onErrorListener != null) onErrorListener.onError(CONNECT_FAILED, 0, 0);
                    }
                });
            }
        }.start();
    }
}
