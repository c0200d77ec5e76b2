/*
 * Custom attribute map for an event that serializes itself as JSON text. put and putAttribute
 * store entries with non-null keys, and toJson turns the map into a JSONObject or null.
 * writeObject stores that JSON string, and readObject rebuilds the map from it, so values come
 * back as the JSON types they were converted to.
 */
package com.sina.simasdk.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 事件的自定义属性
 */
public class SNEventAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient because writeObject and readObject carry it as JSON text instead of default
     * serialization.
     */
    transient Map<String, Object> attributes = new HashMap<>();

    public void put(String key, Object value) {
        putAttribute(key, value);
    }

    public void putAttribute(String key, Object value) {
        // Entries with a null key are dropped silently, while null values are kept.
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
            // A conversion failure falls back to null, which writeObject then stores as an empty
            // object.
            return new JSONObject(attributes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(attributes);
    }

    /**
     * 属性以 JSON 文本存储，所以 JSONObject 之类不能序列化的值也能存入数据库
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject json = toJson();
        out.writeObject(json == null ? "{}" : json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // A fresh map is needed because deserialization skips field initializers and would leave
        // this transient field null.
        attributes = new HashMap<>();
        try {
            JSONObject json = new JSONObject((String) in.readObject());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, json.get(key));
            }
        } catch (JSONException e) {
            // Malformed stored text reaches the stream reader as an IOException.
            throw new IOException(e);
        }
    }
}
