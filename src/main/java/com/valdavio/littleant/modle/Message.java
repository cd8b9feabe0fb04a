package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String command;
    private String content;
    private Date createTime;
    private Users fromUser;
    private Users toUser;
    private int toType;
    private long toId;
    private ChatGroup toChatGroup;
    private int state;
    private int showType;
    private boolean silence;
    private MessageAttachMent attachment;
    private RedEnvelopes redEnvelopes;
    private Competition competition;
    private ExpressionItem expressionItem;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Users getFromUser() {
        return fromUser;
    }

    public void setFromUser(Users fromUser) {
        this.fromUser = fromUser;
    }

    public Users getToUser() {
        return toUser;
    }

    public void setToUser(Users toUser) {
        this.toUser = toUser;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public ChatGroup getToChatGroup() {
        return toChatGroup;
    }

    public void setToChatGroup(ChatGroup toChatGroup) {
        this.toChatGroup = toChatGroup;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public MessageAttachMent getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachMent attachment) {
        this.attachment = attachment;
    }

    public RedEnvelopes getRedEnvelopes() {
        return redEnvelopes;
    }

    public void setRedEnvelopes(RedEnvelopes redEnvelopes) {
        this.redEnvelopes = redEnvelopes;
    }

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public ExpressionItem getExpressionItem() {
        return expressionItem;
    }

    public void setExpressionItem(ExpressionItem expressionItem) {
        this.expressionItem = expressionItem;
    }
}
