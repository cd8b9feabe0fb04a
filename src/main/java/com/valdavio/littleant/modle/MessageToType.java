package com.valdavio.littleant.modle;

public class MessageToType {
    private int type;
    private long toId;
    private Users toUser;
    private ChatGroup chatGroup;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public Users getToUser() {
        return toUser;
    }

    public void setToUser(Users toUser) {
        this.toUser = toUser;
    }

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public void setChatGroup(ChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }
}
