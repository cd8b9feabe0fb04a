// Stands in for the Ali RTC SDK's AliRtcRemoteUserInfo: the canvases bound to a remote user.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    private AliRtcEngine.AliVideoCanvas cameraCanvas, screenCanvas;

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() { return cameraCanvas; }
    public AliRtcEngine.AliVideoCanvas getScreenCanvas() { return screenCanvas; }
}
