package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class ExmPush {
    private long id;
    private ExmPaper paper;
    private PBClazz clazz;
    private PBTeacher teacher;
    private Timestamp startTime;
    private Timestamp endTime;
    private Timestamp serverTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ExmPaper getPaper() {
        return paper;
    }

    public void setPaper(ExmPaper paper) {
        this.paper = paper;
    }

    public PBClazz getClazz() {
        return clazz;
    }

    public void setClazz(PBClazz clazz) {
        this.clazz = clazz;
    }

    public PBTeacher getTeacher() {
        return teacher;
    }

    public void setTeacher(PBTeacher teacher) {
        this.teacher = teacher;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public Timestamp getServerTime() {
        return serverTime;
    }

    public void setServerTime(Timestamp serverTime) {
        this.serverTime = serverTime;
    }
}
