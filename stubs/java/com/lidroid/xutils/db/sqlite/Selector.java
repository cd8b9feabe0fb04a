// Stands in for xUtils' Selector: which rows of an entity's table DbUtils.findAll reads (one condition,
// its value passed as a parameter, and an order).
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private String where = "", orderBy = "";
    private String[] args;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = " WHERE \"" + columnName + "\" " + op + " ?";
        args = new String[]{String.valueOf(value)};
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = " ORDER BY \"" + columnName + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getClause() {
        return where + orderBy;
    }

    public String[] getArgs() {
        return args;
    }
}
