package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class Evaluation {
    private double score;
    private String comment;
    private Timestamp date;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }
}
