package com.valdavio.littleant.modle;

import java.io.Serializable;

public class ChatGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private long chatGroupId;
    private String name;
    private String avatar;

    public long getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
