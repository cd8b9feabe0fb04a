package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.sql.Timestamp;

public class ExmPaper implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private Timestamp createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
