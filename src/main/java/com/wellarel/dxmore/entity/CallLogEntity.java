/*
 * Defines an ORMLite-mapped row of the callLog table that records one call: the number and name
 * dialled, call length, outcome flags, time strings and the owning user. Uniqueness is enforced on
 * the generated id, on phoneId and on session, so the database rejects a second row that repeats
 * either of the latter two. Fields are boxed Integers and Strings, so any of them may be null when
 * unset.
 */
package com.wellarel.dxmore.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "callLog")
public class CallLogEntity implements Serializable {
    /**
     * Assigned by the database on insert; it stays null on a newly built object until it is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true, unique = true)
    private Integer id;
    @DatabaseField(columnName = "phone")
    private String phone;
    /**
     * Unique column: two saved rows cannot share the same phoneId value.
     */
    @DatabaseField(columnName = "phoneId", unique = true)
    private String phoneId;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * Maps to the call_long column; the Java name differs from the column name.
     */
    @DatabaseField(columnName = "call_long")
    private Integer callLong;

    @DatabaseField(columnName = "connect")
    private Integer connect;

    /**
     * Unique column, so each session value may appear in at most one saved row.
     */
    @DatabaseField(columnName = "session", unique = true)
    private String session;

    @DatabaseField(columnName = "collect")
    private Integer collect;

    @DatabaseField(columnName = "time")
    private String time;



    @DatabaseField(columnName = "matchLog")
    private Integer matchLog;

    /**
     * Stored in the column named user, not userId, which matters when writing raw queries.
     */
    @DatabaseField(columnName = "user")
    private Integer userId;

    /**
     * This and the two following time fields are stored as strings and are not set by the full
     * constructor.
     */
    @DatabaseField(columnName = "slide_time")
    private String slideTime;

    @DatabaseField(columnName = "signal_time")
    private String signalTime;

    @DatabaseField(columnName = "hung_up_time")
    private String hungUpTime;

    /**
     * The no-argument constructor lets ORMLite create instances when reading rows.
     */
    public CallLogEntity() {
    }

    /**
     * Sets nine fields; id, phoneId, slideTime, signalTime and hungUpTime stay null, and the
     * parameter named user fills userId.
     */
    public CallLogEntity(String phone, String name, Integer callLong, Integer connect, String session, Integer collect, String time, Integer matchLog, Integer user) {
        this.phone = phone;
        this.callLong = callLong;
        this.name = name;
        this.connect = connect;
        this.session = session;
        this.collect = collect;
        this.time = time;
        this.matchLog = matchLog;
        this.userId = user;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public Integer getCallLong() {
        return callLong;
    }

    public void setCallLong(Integer callLong) {
        this.callLong = callLong;
    }

    public Integer getConnect() {
        return connect;
    }

    public void setConnect(Integer connect) {
        this.connect = connect;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Integer getCollect() {
        return collect;
    }

    public void setCollect(Integer collect) {
        this.collect = collect;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getMatchLog() {
        return matchLog;
    }

    public void setMatchLog(Integer matchLog) {
        this.matchLog = matchLog;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getSlideTime() {
        return slideTime;
    }

    public void setSlideTime(String slideTime) {
        this.slideTime = slideTime;
    }

    public String getSignalTime() {
        return signalTime;
    }

    public void setSignalTime(String signalTime) {
        this.signalTime = signalTime;
    }

    public String getHungUpTime() {
        return hungUpTime;
    }

    public void setHungUpTime(String hungUpTime) {
        this.hungUpTime = hungUpTime;
    }
}
