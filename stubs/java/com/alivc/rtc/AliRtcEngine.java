// Stands in for the Ali RTC SDK's engine (no media, no remote users): joining and leaving are reported to the listener.
package com.alivc.rtc;

import android.content.Context;
import android.view.View;

public class AliRtcEngine {
    public enum AliRtcRenderMode { AliRtcRenderModeAuto }
    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }
    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }
    public enum AliRtcNetworkQuality { AliRtcNetworkQualityUnknow }

    public static class AliVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode;
    }

    private static int h5CompatibleMode;
    private AliRtcEngineEventListener listener;
    private boolean joined;

    public static AliRtcEngine getInstance(Context context) {
        return new AliRtcEngine();
    }

    public static void setH5CompatibleMode(int mode) {
        h5CompatibleMode = mode;
    }

    public static int getH5CompatibleMode() {
        return h5CompatibleMode;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
    }

    public void joinChannel(AliRtcAuthInfo authInfo, String userName) {
        joined = true;
        if (listener != null) listener.onJoinChannelResult(0);
    }

    public void leaveChannel() {
        if (joined && listener != null) listener.onLeaveChannelResult(0);
        joined = false;
    }

    /** No remote user ever joins the stand-in. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    /** No camera: no zoom. */
    public float getCameraZoom() {
        return 1f;
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {}
    public void setCameraZoom(float zoom, boolean flash, boolean autoFocus) {}

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {}
    public void setAutoPublish(boolean autoPub, boolean autoSub) {}
    public void enableSpeakerphone(boolean enable) {}
    public void startPreview() {}
    public void switchCamera() {}
    public void muteLocalMic(boolean mute) {}
    public void muteRemoteAudioPlaying(String uid, boolean mute) {}
}
