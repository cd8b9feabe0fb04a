package com.valdavio.littleant.modle;

public class Statistics {
    private int videoClassCount;

    public int getVideoClassCount() {
        return videoClassCount;
    }

    public void setVideoClassCount(int videoClassCount) {
        this.videoClassCount = videoClassCount;
    }
}
