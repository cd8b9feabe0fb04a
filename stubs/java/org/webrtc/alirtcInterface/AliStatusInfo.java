// Stands in for the Ali RTC SDK's AliStatusInfo: a participant record that the stand-in engine never reports.
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
}
