/*
 * Extends Users with an int type, a roleUserId, and lists of PBClazz and PBGrade. Both lists start
 * as empty ArrayLists, so the getters return an empty list rather than null until a setter
 * replaces them; calling setClazzes or setGrades with null makes the getter return null.
 */
package com.valdavio.littleant.modle;

import java.util.ArrayList;
import java.util.List;

public class StructureRoleUser extends Users{
    private static final long serialVersionUID = 1L;
    private int type;
    private long roleUserId;
    /**
     * 班级集合
     */
    private List<PBClazz> clazzes = new ArrayList<>();
    /**
     * 年级集合
     */
    private List<PBGrade> grades = new ArrayList<>();

    public int getType() {
        return type;
    }

    public long getRoleUserId() {
        return roleUserId;
    }
    public void setRoleUserId(long roleUserId){
        this.roleUserId = roleUserId;
    }
    public void setType(int type) {
        this.type = type;
    }


    public List<PBClazz> getClazzes() {
        return clazzes;
    }

    public void setClazzes(List<PBClazz> clazzes) {
        this.clazzes = clazzes;
    }

    public List<PBGrade> getGrades() {
        return grades;
    }

    public void setGrades(List<PBGrade> grades) {
        this.grades = grades;
    }
}
