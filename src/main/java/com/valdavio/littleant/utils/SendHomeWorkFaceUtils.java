package com.valdavio.littleant.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the face data gathered while a homework was done, with the homework, as a JSON file. */
public class SendHomeWorkFaceUtils {
    private static SendHomeWorkFaceUtils sInstance;

    public static synchronized SendHomeWorkFaceUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new SendHomeWorkFaceUtils();
        return sInstance;
    }

    /** Writes {"faceEmoji": ..., "homeworkInfo": ...}; returns false when the file cannot be written. */
    public boolean writeJsonToFile(String path, Object faceEmoji, Object homeworkInfo) {
        JSONObject json = new JSONObject();
        json.put("faceEmoji", faceEmoji);
        json.put("homeworkInfo", homeworkInfo);
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(JSON.toJSONString(json).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
