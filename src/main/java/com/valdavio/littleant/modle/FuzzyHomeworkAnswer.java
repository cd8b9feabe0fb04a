package com.valdavio.littleant.modle;

import java.io.Serializable;

public class FuzzyHomeworkAnswer implements Serializable {
    private static final long serialVersionUID = 1L;
    private Users user;
    private String content;
    private String picture;

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
