/*
 * A mutable holder for one blacklisted number, with a no-argument constructor and a getter and
 * setter for each field. It checks none of its values.
 */
package com.wellarel.dxmore.entity;

/**
 * 黑名单号码，来自接口 data.phoneList。
 */
public class BlackPhoneBean {
    /**
     * id is a primitive int, so an id that was never set reads as 0.
     */
    private int id;
    private String phone;
    /**
     * 拉黑时间
     */
    private String time;

    public BlackPhoneBean() {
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
