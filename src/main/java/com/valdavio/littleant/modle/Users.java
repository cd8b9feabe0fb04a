package com.valdavio.littleant.modle;

import java.io.Serializable;

public class Users implements Serializable, Contact {
    private static final long serialVersionUID = 1L;
    private long colUid;
    private String colUtype;
    private String colAccount;
    private String colPasswd;
    private String name;
    private String userName;
    private String avatar;
    private long schoolId;
    private String phoneNumber;

    public long getColUid() {
        return colUid;
    }

    public void setColUid(long colUid) {
        this.colUid = colUid;
    }

    public String getColUtype() {
        return colUtype;
    }

    public void setColUtype(String colUtype) {
        this.colUtype = colUtype;
    }

    public String getColAccount() {
        return colAccount;
    }

    public void setColAccount(String colAccount) {
        this.colAccount = colAccount;
    }

    public String getColPasswd() {
        return colPasswd;
    }

    public void setColPasswd(String colPasswd) {
        this.colPasswd = colPasswd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The same user when the ids are the same (member lists are searched with the login user). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Users && ((Users) o).colUid == colUid;
    }

    @Override
    public int hashCode() {
        return (int) colUid;
    }
}
