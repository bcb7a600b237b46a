/*
 * Mutable bean for one call read from the system call log, filled by setters; only date and
 * duration can be read back from this class.
 */
package com.wellarel.dxmore.entity;

/**
 * 从系统通话记录中读到的一条通话。
 */
public class ContentResolverEntity {
    /**
     * 联系人名
     */
    private String name;
    private String number;
    /**
     * 通话开始时间 yyyy-MM-dd HH:mm:ss
     */
    private String date;
    /**
     * 通话时长（秒），未接通为 0
     */
    private int duration;
    /**
     * 通话类型，CallLog.Calls.OUTGOING_TYPE(2) 为呼出
     */
    private int type;

    /**
     * Fields start at null or 0 until their setters run.
     */
    public ContentResolverEntity() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Seconds as an int; the value is 0 both for unanswered calls and before this setter runs.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }
}
