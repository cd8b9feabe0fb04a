package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.List;

public class Material {
    public static final int TYPE_ATTACHEMENT_WEIKE = 2;
    public static final int TYPE_JIAOFU = 3;
    private long id;
    private long userId;
    private Users user;
    private int type;
    private String name;
    private String cover;
    private Timestamp createTime;
    private List<MaterialAttachment> attachements;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public List<MaterialAttachment> getAttachements() {
        return attachements;
    }

    public void setAttachements(List<MaterialAttachment> attachements) {
        this.attachements = attachements;
    }
}
