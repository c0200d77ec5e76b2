package com.sina.simasdk.event;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件的自定义属性
 */
public class SNEventAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    Map<String, Object> attributes = new HashMap<>();

    public void put(String key, Object value) {
        putAttribute(key, value);
    }

    public void putAttribute(String key, Object value) {
        if (key != null) {
            attributes.put(key, value);
        }
    }

    /**
     * 没有属性时返回 null
     */
    public JSONObject toJson() {
        if (attributes == null || attributes.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(attributes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(attributes);
    }
}
