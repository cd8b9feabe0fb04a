package com.valdavio.littleant.modle;

public class UserAntLevel {
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
