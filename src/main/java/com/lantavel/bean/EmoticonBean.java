package com.lantavel.bean;

import java.io.Serializable;

/**
 * An emoticon of the chat's picker: its image address and meaning, the id of the server's
 * expression item it stands for, and whether it is a common (1) or animated one.
 */
public class EmoticonBean implements Serializable {
    private long eventType;
    private String iconUri;
    private String meaning;
    private long expressionItemId;
    private int common;
    private boolean gif;

    public EmoticonBean(long eventType, String iconUri, String meaning) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.meaning = meaning;
    }

    public String getIconUri() {
        return iconUri;
    }

    public long getExpressionItemId() {
        return expressionItemId;
    }

    public void setExpressionItemId(long expressionItemId) {
        this.expressionItemId = expressionItemId;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
