package com.valdavio.littleant.modle;

import java.util.List;

public class XunshiUsers extends Users {
    private List<Integer> punishCode;

    public List<Integer> getPunishCode() {
        return punishCode;
    }

    public void setPunishCode(List<Integer> punishCode) {
        this.punishCode = punishCode;
    }
}
