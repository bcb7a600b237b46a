package com.wellarel.dxmore.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 接口返回的统一结构 {code, msg, data}，由 fastjson 解析。
 * code: 0 成功, 301 无数据/有更新, 500 错误, 501 token失效, 502 用户过期。
 */
public class BaseNetBean {
    /**
     * Boxed, as some callers compare with equals; a body without code leaves it null.
     */
    private Integer code;
    private String msg;
    private JSONObject data;

    public BaseNetBean() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseNetBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
