/*
 * Holds one AR book record: its name, image addresses, creator, owning school, a list of
 * ARBookItem entries, a type and a status. A new instance gets createTime set to the moment of
 * construction, type set to TYPE_NO_TYPE and status set to STATUS_NO_PUSH.
 */
package com.valdavio.littleant.modle;

import java.util.Date;
import java.util.List;

/**
 * AR图书对象
 */
public class ARBook{
    /**
     * The values 1, 0 and -1 are stored in status; a fresh object holds -1 until something changes
     * it.
     */
    public static final int STATUS_PUSH = 1;
    public static final int STATUS_REMOVAL =0;
    public static final int STATUS_NO_PUSH =-1;
    public static final int TYPE_NO_TYPE = -1;

    private Long id;
    /**
     * 宝典名称
     */
    private String name;
    /**
     * 封面图地址
     */
    private String cover;
    /**
     * 外抠水果图地址
     */
    private String attachment;
    /**
     * 创建人
     */
    private Users creator;
    /**
     * 所属学校
     */
    private School school;
    /**
     * 创建时间
     */
    private Date createTime = new Date();
    /**
     * 内容列表
     */
    private List<ARBookItem> itemList;
    /**
     * 宝典类型
     */
    private int type = TYPE_NO_TYPE;
    /**
     * 状态
     */
    private int status = STATUS_NO_PUSH;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
