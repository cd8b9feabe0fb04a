package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class VirtualClass {
    private long colVid;
    private long colTeacherUid;
    private String cname;
    private String clazzName;
    private Timestamp colStartTime;
    private Timestamp colFinishTime;

    public long getColVid() {
        return colVid;
    }

    public void setColVid(long colVid) {
        this.colVid = colVid;
    }

    public long getColTeacherUid() {
        return colTeacherUid;
    }

    public void setColTeacherUid(long colTeacherUid) {
        this.colTeacherUid = colTeacherUid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public Timestamp getColStartTime() {
        return colStartTime;
    }

    public void setColStartTime(Timestamp colStartTime) {
        this.colStartTime = colStartTime;
    }

    public Timestamp getColFinishTime() {
        return colFinishTime;
    }

    public void setColFinishTime(Timestamp colFinishTime) {
        this.colFinishTime = colFinishTime;
    }
}
