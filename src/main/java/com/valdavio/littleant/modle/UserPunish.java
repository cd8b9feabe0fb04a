package com.valdavio.littleant.modle;

public class UserPunish {
    private int punishCode;
    private Users user;

    public int getPunishCode() {
        return punishCode;
    }

    public void setPunishCode(int punishCode) {
        this.punishCode = punishCode;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }
}
