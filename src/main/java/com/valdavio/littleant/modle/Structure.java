package com.valdavio.littleant.modle;

import java.util.ArrayList;
import java.util.List;

public class Structure {
    private long id;
    private String name;
    private List<StructureRole> roles = new ArrayList<>();

    public List<StructureRole> getRoles() {
        return roles;
    }

    public void setRoles(List<StructureRole> roles) {
        this.roles = roles;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
