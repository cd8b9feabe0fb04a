// Stands in for Agora's RtcEngine (no media): joining and leaving a channel are reported to the handler, the rest is accepted.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        handler.onJoinChannelSuccess(channelName, uid, 0);
    }

    public void leaveChannel() {
        if (channel != null) handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        channel = null;
    }

    public void setChannelProfile(int profile) {}
    public void setClientRole(int role) {}
    public void enableVideo() {}
    public void enableDualStreamMode(boolean enabled) {}
    public void enableWebSdkInteroperability(boolean enabled) {}
    public void setVideoProfile(int profile, boolean swapWidthAndHeight) {}
    public void setupLocalVideo(VideoCanvas canvas) {}
    public void setupRemoteVideo(VideoCanvas canvas) {}
    public void setRemoteVideoStreamType(int uid, int streamType) {}
    public void startPreview() {}
    public void switchCamera() {}
    public void muteLocalVideoStream(boolean muted) {}
    public void muteLocalAudioStream(boolean muted) {}
    public void muteRemoteAudioStream(int uid, boolean muted) {}
}
