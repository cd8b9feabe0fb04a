package com.valdavio.littleant.modle;

public class RTCAuthInfo {
    public AuthData data;

    /** The data part of the RTC login reply. */
    public static class AuthData {
        public String appid;
        public String nonce;
        public long timestamp;
        public String userid;
        public String[] gslb;
        public String token;
    }
}
