package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class VirtualClassVo {
    private long colVid;
    private long teacherId;
    private String name;
    private Timestamp startTime;

    public long getColVid() {
        return colVid;
    }

    public void setColVid(long colVid) {
        this.colVid = colVid;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }
}
