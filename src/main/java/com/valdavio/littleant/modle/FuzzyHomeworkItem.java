/*
 * Carries statistics for one entry of a FuzzyHomework: its index, two answer counts, averages of
 * elapsed time and understanding, and two lists of FuzzyHomeworkAnswer. Values are only stored and
 * returned. Nothing here computes the averages or checks that answerCount stays within
 * answerTotalCount, so callers must fill every field.
 */
package com.valdavio.littleant.modle;

import java.io.Serializable;
import java.util.List;

public class FuzzyHomeworkItem implements Serializable{

    private FuzzyHomework homework;

    private int index;

    private int answerTotalCount;

    private int answerCount;

    /**
     * Both averages are doubles supplied by the caller; a new object holds 0.0 until they are set.
     */
    private double aveElapsedTime;

    private double aveUnderstand;

    //答对的用户
    private List<FuzzyHomeworkAnswer> answerList;

    //最近答对的用户
    private List<FuzzyHomeworkAnswer> recentAnswerList;

    public FuzzyHomework getHomework() {
        return homework;
    }

    public void setHomework(FuzzyHomework homework) {
        this.homework = homework;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAnswerTotalCount() {
        return answerTotalCount;
    }

    public void setAnswerTotalCount(int answerTotalCount) {
        this.answerTotalCount = answerTotalCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public double getAveElapsedTime() {
        return aveElapsedTime;
    }

    public void setAveElapsedTime(double aveElapsedTime) {
        this.aveElapsedTime = aveElapsedTime;
    }

    public double getAveUnderstand() {
        return aveUnderstand;
    }

    public void setAveUnderstand(double aveUnderstand) {
        this.aveUnderstand = aveUnderstand;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object; it
     * is null until setAnswerList is called.
     */
    public List<FuzzyHomeworkAnswer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<FuzzyHomeworkAnswer> answerList) {
        this.answerList = answerList;
    }

    public List<FuzzyHomeworkAnswer> getRecentAnswerList() {
        return recentAnswerList;
    }

    public void setRecentAnswerList(List<FuzzyHomeworkAnswer> recentAnswerList) {
        this.recentAnswerList = recentAnswerList;
    }

}
