/*
 * Persists one ExpressionItem row through the xUtils database layer: @Table maps the class to a
 * table, @Id marks id as the key, and each @Column field becomes a column. expressionId is stored
 * as a plain long, and the class is Serializable so a whole instance can be passed on.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table
public class ExpressionItem implements Serializable {
    @Id
    private long id;
    @Column
    private String address;
    @Column
    private String meaning;
    @Column
    private long expressionId;
    /**
     * valid is an int column rather than a boolean, and this class gives its values no meaning.
     */
    @Column
    private int valid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public long getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(long expressionId) {
        this.expressionId = expressionId;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

}
