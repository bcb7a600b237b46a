/*
 * Mutable bean for one entry in a saved customer's history, either a text note or a call, filled
 * through setters after the no-arg constructor.
 */
package com.wellarel.dxmore.entity;

/**
 * 收藏详情中的一条记录（备注或通话），来自接口 data.detailList / data.resource。
 */
public class CollectCallLogEntity {
    private int resourceId;
    /**
     * 1 文字备注, 其他为通话记录
     */
    private int type;
    /**
     * Holds the note text when type is 1; for other types it is kept as given.
     */
    private String content;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String time;
    /**
     * 通话时长（秒），备注为 0
     */
    private int callLong;

    /**
     * Empty constructor leaves the ints at 0 and the strings null until they are set.
     */
    public CollectCallLogEntity() {
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCallLong() {
        return callLong;
    }

    public void setCallLong(int callLong) {
        this.callLong = callLong;
    }
}
