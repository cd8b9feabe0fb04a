package com.valdavio.littleant.modle;

public class UserRole {
    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
