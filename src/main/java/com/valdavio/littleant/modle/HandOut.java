package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.List;

public class HandOut {
    private String path;
    private Timestamp pushTime;
    private List<HandOutNote> notes;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Timestamp getPushTime() {
        return pushTime;
    }

    public void setPushTime(Timestamp pushTime) {
        this.pushTime = pushTime;
    }

    public List<HandOutNote> getNotes() {
        return notes;
    }

    public void setNotes(List<HandOutNote> notes) {
        this.notes = notes;
    }

    /** 空白笔记: a note of type 0. */
    public boolean hasKongBai() {
        return hasNoteType(0);
    }

    /** 当前疑问: a note of type 1. */
    public boolean hasDangqian() {
        return hasNoteType(1);
    }

    private boolean hasNoteType(int type) {
        if (notes != null) {
            for (HandOutNote note : notes) {
                if (note.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
