package com.valdavio.littleant.modle;

import java.io.Serializable;

public class RedEnvelopes implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uuid;
    private int status;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
