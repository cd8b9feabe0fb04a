package com.valdavio.littleant.modle;

public class PBTeacher {
    private PBCourse course;

    public PBCourse getCourse() {
        return course;
    }

    public void setCourse(PBCourse course) {
        this.course = course;
    }

    public static class PBCourse {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
