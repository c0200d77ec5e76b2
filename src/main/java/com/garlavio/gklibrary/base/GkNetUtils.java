/*
 * Builds the id query parameter for GK requests from a set of ids, or returns null when the set is
 * null or empty.
 */
package com.garlavio.gklibrary.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GkNetUtils {

    /**
     * {"id": 非空 id 用逗号连接}，没有 id 时为 null
     */
    public static Map<String, String> getGKUrlParams(Set<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            // Null or empty ids are skipped without leaving double commas; {a, "", b} gives "a,b"
            // in the set's iteration order. If every id is empty, the map still holds id with an
            // empty value.
            if (!TextUtils.isEmpty(id)) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(id);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", builder.toString());
        return map;
    }
}
