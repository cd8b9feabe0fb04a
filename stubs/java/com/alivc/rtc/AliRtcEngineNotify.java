// Stands in for the Ali RTC SDK's notifications about remote users.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public interface AliRtcEngineNotify {
    void onRemoteUserOnLineNotify(String uid);
    void onRemoteUserOffLineNotify(String uid);
    void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);
    void onRemoteUserUnPublish(AliRtcEngine engine, String uid);
    void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);
    void onParticipantSubscribeNotify(AliSubscriberInfo[] infos, int count);
    void onFirstFramereceived(String callId, String streamLabel, String trackLabel, int timeCost);
    void onFirstPacketSent(String callId, String streamLabel, String trackLabel, int timeCost);
    void onFirstPacketReceived(String callId, String streamLabel, String trackLabel, int timeCost);
    void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos, int count);
    void onBye(int code);
    void onParticipantStatusNotify(AliStatusInfo[] infos, int count);
}
