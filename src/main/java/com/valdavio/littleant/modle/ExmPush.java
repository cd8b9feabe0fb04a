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
    /** A class's results on the paper (ClassCompareFragment): how many handed in, their average, highest and lowest. */
    private int count;
    private double average;
    private double highest;
    private double lowest;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getHighest() {
        return highest;
    }

    public void setHighest(double highest) {
        this.highest = highest;
    }

    public double getLowest() {
        return lowest;
    }

    public void setLowest(double lowest) {
        this.lowest = lowest;
    }
}
