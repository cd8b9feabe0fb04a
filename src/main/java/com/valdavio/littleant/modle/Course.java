package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Course implements Serializable {
    private static final long serialVersionUID = 1L;
    private long colCid;
    private long colClazzId;
    private long colLeaderUid;
    private String colCourse;
    private String clazzName;
    private int hcount;
    private long useDate;

    public long getColCid() {
        return colCid;
    }

    public void setColCid(long colCid) {
        this.colCid = colCid;
    }

    public long getColClazzId() {
        return colClazzId;
    }

    public void setColClazzId(long colClazzId) {
        this.colClazzId = colClazzId;
    }

    public long getColLeaderUid() {
        return colLeaderUid;
    }

    public void setColLeaderUid(long colLeaderUid) {
        this.colLeaderUid = colLeaderUid;
    }

    public String getColCourse() {
        return colCourse;
    }

    public void setColCourse(String colCourse) {
        this.colCourse = colCourse;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public int getHcount() {
        return hcount;
    }

    public void setHcount(int hcount) {
        this.hcount = hcount;
    }

    public long getUseDate() {
        return useDate;
    }

    public void setUseDate(long useDate) {
        this.useDate = useDate;
    }
}
