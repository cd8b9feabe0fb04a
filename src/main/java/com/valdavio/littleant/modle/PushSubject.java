package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class PushSubject implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String content;
    private String subjectType;
    private String typeName;
    private List<String> choosens;
    /** A graded exam question (TeacherPiGaiFragment): the student's answer, the right one, the score (null while unmarked). */
    private String answer;
    private String rightAnswer;
    private Double score;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<String> getChoosens() {
        return choosens;
    }

    public void setChoosens(List<String> choosens) {
        this.choosens = choosens;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }
}
