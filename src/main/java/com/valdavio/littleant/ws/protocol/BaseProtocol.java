package com.valdavio.littleant.ws.protocol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/**
 * The entries of a socket message. They travel flat beside the command in one JSON object, for
 * example {"command":"studentLogin","vid":12}; entries read back from JSON are fastjson values
 * (JSONObject, JSONArray, String, Integer, Boolean...).
 */
public class BaseProtocol {

	private final JSONObject data = new JSONObject();

	@JSONField(unwrapped = true)
	public void put(String key, Object value) {
		data.put(key, value);
	}

	@JSONField(unwrapped = true)
	public Map<String, Object> getEntries() {
		return data;
	}

	public Object get(String key) {
		return data.get(key);
	}

	public boolean has(String key) {
		return data.containsKey(key);
	}

	public <T> T getObject(String key, Class<T> clazz) {
		return data.getObject(key, clazz);
	}

	public <T> List<T> getArray(String key, Class<T> clazz) {
		Object value = data.get(key);
		return value == null ? null : JSON.parseArray(JSON.toJSONString(value), clazz);
	}
}
