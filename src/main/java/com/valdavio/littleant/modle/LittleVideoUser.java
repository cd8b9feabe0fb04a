package com.valdavio.littleant.modle;

public class LittleVideoUser {
    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
