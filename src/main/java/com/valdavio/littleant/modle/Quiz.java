package com.valdavio.littleant.modle;

public class Quiz {
    private long id;
    private Users user;
    private String description;
    private String antCoin;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAntCoin() {
        return antCoin;
    }

    public void setAntCoin(String antCoin) {
        this.antCoin = antCoin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
