package com.valdavio.littleant.modle;

import java.io.Serializable;

public class PBClazz implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private PBGrade grade;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PBGrade getGrade() {
        return grade;
    }

    public void setGrade(PBGrade grade) {
        this.grade = grade;
    }
}
