// Stands in for the Ali RTC SDK's engine event listener.
package com.alivc.rtc;

public interface AliRtcEngineEventListener {
    void onJoinChannelResult(int result);
    void onLeaveChannelResult(int result);
    void onPublishResult(int result, String track);
    void onUnpublishResult(int result);
    void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack);
    void onUnsubscribeResult(int result, String uid);
    void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality);
    void onOccurWarning(int warn);
    void onOccurError(int error);
    void onPerformanceLow();
    void onPermormanceRecovery();
    void onConnectionLost();
    void onTryToReconnect();
    void onConnectionRecovery();
}
