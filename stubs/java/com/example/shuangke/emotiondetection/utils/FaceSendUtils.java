// Stands in for the emotion detection library's sender (no camera engine): keeps the work's detected emotions, of which none come.
package com.example.shuangke.emotiondetection.utils;

import android.content.Context;

import com.example.shuangke.emotiondetection.model.FaceEmoji;

import java.util.ArrayList;
import java.util.List;

public class FaceSendUtils {

    public interface OnFaceSubjectListener {
        void onFaceFound();

        void onFaceNotFound();

        void onFaceNoUnderStand();
    }

    public interface OnFaceSendListener {
        void onFaceSend(List<FaceEmoji> faceEmojis);
    }

    private static FaceSendUtils instance;
    private final List<FaceEmoji> workFaceEmoji = new ArrayList<FaceEmoji>();

    public static synchronized FaceSendUtils getInstance(Context context) {
        if (instance == null) instance = new FaceSendUtils();
        return instance;
    }

    public List<FaceEmoji> getWorkFaceEmoji() {
        return workFaceEmoji;
    }

    public void clearWorkList() {
        workFaceEmoji.clear();
    }

    public void setWorkId(String workId) {}
    public void setFaceCanYu(boolean canYu) {}
    public void setStartTimer(boolean start) {}
    public void startFaceEmojiTimer() {}
    public void stopFaceSendTimer() {}
    public void startFaceSendService(Context context) {}
    public void stopFaceSendService(Context context) {}
    public void setOnFaceSubjectListener(OnFaceSubjectListener listener) {}
}
