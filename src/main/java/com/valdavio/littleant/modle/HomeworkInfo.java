package com.valdavio.littleant.modle;

import java.util.List;

public class HomeworkInfo {
    private CourseInfo courseInfo;
    private long startTime;
    private long useDate;
    private String worksIds;
    private List<PushSubject> works;

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUseDate() {
        return useDate;
    }

    public void setUseDate(long useDate) {
        this.useDate = useDate;
    }

    public String getWorksIds() {
        return worksIds;
    }

    public void setWorksIds(String worksIds) {
        this.worksIds = worksIds;
    }

    public List<PushSubject> getWorks() {
        return works;
    }

    public void setWorks(List<PushSubject> works) {
        this.works = works;
    }

    public static class CourseInfo {
        private long clazzId;
        private long courseId;

        public long getClazzId() {
            return clazzId;
        }

        public void setClazzId(long clazzId) {
            this.clazzId = clazzId;
        }

        public long getCourseId() {
            return courseId;
        }

        public void setCourseId(long courseId) {
            this.courseId = courseId;
        }
    }
}
