package com.valdavio.littleant.modle;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

public class PageBadge {
    private int code;
    private JSONObject data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public <T> List<T> getArray(String key, Class<T> clazz) {
        return data.getJSONArray(key).toJavaList(clazz);
    }
}
