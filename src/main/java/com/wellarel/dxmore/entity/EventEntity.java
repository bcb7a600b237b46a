package com.wellarel.dxmore.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * EventBus 事件：msg 区分事件，data 携带参数（可为 null）。
 */
public class EventEntity {
    /**
     * 事件编号，一般为 0（"setArea"、"optimize" 为 101）
     */
    private final int code;
    private final String msg;
    /**
     * Handed over as the same instance, so receivers can cast values put in by the sender back to
     * their own types.
     */
    private final JSONObject data;

    public EventEntity(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }
}
