/*
 * Describes one bracelet box binding: the PBClazz it is bound to, the Users who bound it, the
 * box's MAC address, when it was bound, whether the box is still valid, and an int type. It is a
 * plain holder with a getter and setter per field and no checks of its own.
 */
package com.valdavio.littleant.modle;

import java.sql.Timestamp;

public class BraceletBox {

    /**
     * No default is given, so type reads 0 until setType is called.
     */
    private int type;
    private Long id;
    /**
     * 绑定者
     */
    private Users operator;
    /**
     * 绑定班级
     */
    private PBClazz bindingClazz;
    /**
     * mac地址
     */
    private String macAddress;
    /**
     * 绑定时间
     */
    private Timestamp bindTime;
    /**
     * 手环盒子是否有效
     */
    private boolean isValid;

    public int getType(){
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Users getOperator() {
        return operator;
    }

    public void setOperator(Users operator) {
        this.operator = operator;
    }

    public PBClazz getBindingClazz() {
        return bindingClazz;
    }

    public void setBindingClazz(PBClazz bindingClazz) {
        this.bindingClazz = bindingClazz;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * bindTime stays null until set; nothing in this class fills it.
     */
    public Timestamp getBindTime() {
        return bindTime;
    }

    public void setBindTime(Timestamp bindTime) {
        this.bindTime = bindTime;
    }

    /**
     * The boolean field isValid is exposed through the bean-style pair isValid() and setValid().
     */
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}
