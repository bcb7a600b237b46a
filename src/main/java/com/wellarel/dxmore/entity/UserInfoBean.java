/*
 * Mutable bean for the signed-in user; SPUtil fills it with fastjson from the stored userInfo
 * JSON, so it needs the no-arg constructor and setter names that match the JSON keys.
 */
package com.wellarel.dxmore.entity;

/**
 * 用户信息，来自接口 data.userInfo，以 JSON 形式保存在 SP "userInfo"。
 */
public class UserInfoBean {
    /**
     * SPUtil also stores this id as text under userId, so the two copies change together on each
     * save.
     */
    private int id;
    /**
     * 昵称
     */
    private String name;
    private String mobile;
    /**
     * 0 普通用户（无有效期）, 1 会员
     */
    private int type;
    /**
     * type 为 1 时 state 0 表示已到期
     */
    private int state;
    /**
     * 有效期 yyyy-MM-dd HH:mm:ss
     */
    private String expireTime;
    /**
     * 积分
     */
    private int bonus;
    /**
     * 今日已看激励视频次数
     */
    private int ocrNum;
    /**
     * 省、市编码
     */
    private String province;
    /**
     * City code, paired with the province code above.
     */
    private String city;
    /**
     * 自己的邀请码
     */
    private String inviteCode;
    /**
     * 填写过的邀请人邀请码，未填写时为空
     */
    private String beinviteCode;

    /**
     * Empty constructor: the ints are 0 and the strings null until they are set.
     */
    public UserInfoBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Text in yyyy-MM-dd HH:mm:ss; DateUtils.parseDate can turn it into a Date and returns null if
     * the text doesn't match.
     */
    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Points balance; a new value reaches storage only when SPUtil saves a fresh userInfo.
     */
    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    /**
     * Count as sent by the server; nothing here resets it when the day changes.
     */
    public int getOcrNum() {
        return ocrNum;
    }

    public void setOcrNum(int ocrNum) {
        this.ocrNum = ocrNum;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getBeinviteCode() {
        return beinviteCode;
    }

    public void setBeinviteCode(String beinviteCode) {
        this.beinviteCode = beinviteCode;
    }
}
