/*
 * Mutable bean for a saved customer; every field is a primitive or a String, so the whole object
 * serializes without extra work.
 */
package com.wellarel.dxmore.entity;

import java.io.Serializable;

/**
 * 收藏的客户，来自接口 data.collect / data.collectList，页面间以 Serializable 传递。
 */
public class CollectEntity implements Serializable {
    /**
     * A fixed version id means adding a field later does not make an already serialized instance
     * unreadable, though changing a field's type still can.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String phone;
    private String name;
    private String remark;
    /**
     * 星级 0-5
     */
    private int grade;
    /**
     * 收藏时间 yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    /**
     * Empty constructor leaves id and grade at 0.
     */
    public CollectEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * No range check: a grade outside 0 to 5 is stored as given.
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
