package com.valdavio.littleant.modle;

public class MaterialAttachment {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
