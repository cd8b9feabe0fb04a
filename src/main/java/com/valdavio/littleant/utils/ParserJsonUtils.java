package com.valdavio.littleant.utils;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.modle.RTCAuthInfo;

public class ParserJsonUtils {
    /** The RTC login reply {"data":{"appid":..,"token":..}}; null when it does not parse or has no data. */
    public static RTCAuthInfo parserLoginJson(String json) {
        try {
            RTCAuthInfo info = JSON.parseObject(json, RTCAuthInfo.class);
            return info != null && info.data != null ? info : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
