/*
 * Carries one user's configuration settings as a plain Serializable bean, so it can be passed
 * whole between components. Declaring no constructor leaves every int at 0 and every String null
 * until its setter runs.
 */
package com.wellarel.dxmore.entity;

import java.io.Serializable;

public class UserConfigBean implements Serializable {
    private int id;
    /**
     * 班长id
     */
    private int userId;

    /**
     * 是否刷卡
     */
    private String card;

    /**
     * 连续拨号
     */
    private int seriesCall;
    /**
     * 留空时间
     */
    private int blankTime;

    /**
     * 当前拨号卡
     */
    private String ipCode;

    /**
     * A second code kept alongside ipCode, read and written through its own getter and setter.
     */
    private String ipCode2;

    /**
     * 视频传输方式
     */
    private int pictureType;

    public int getPictureType() {
        return pictureType;
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    public String getIpCode() {
        return ipCode;
    }

    public void setIpCode(String ipCode) {
        this.ipCode = ipCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public int getSeriesCall() {
        return seriesCall;
    }

    public void setSeriesCall(int seriesCall) {
        this.seriesCall = seriesCall;
    }

    public int getBlankTime() {
        return blankTime;
    }

    public void setBlankTime(int blankTime) {
        this.blankTime = blankTime;
    }

    public String getIpCode2() {
        return ipCode2;
    }

    public void setIpCode2(String ipCode2) {
        this.ipCode2 = ipCode2;
    }
}
