package com.valdavio.littleant.modle;

public class RecentSubjects {
    private Users teacher;

    public Users getTeacher() {
        return teacher;
    }

    public void setTeacher(Users teacher) {
        this.teacher = teacher;
    }
}
