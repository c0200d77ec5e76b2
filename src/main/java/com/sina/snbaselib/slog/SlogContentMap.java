/*
 * Pooled builder for the content maps passed to Slog. obtain takes an instance from a free list of
 * at most 100 and put adds entries. toMap then returns an unmodifiable copy and puts the builder
 * back in the pool.
 */
package com.sina.snbaselib.slog;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SlogContentMap {
    /**
     * Key used by the single-argument put, e.g. put("onStart") stores content → onStart.
     */
    public static final String KEY_DEFAULT = "content";

    private static final int MAX_POOL_SIZE = 100;

    private static int sPoolSize;

    private static final byte[] sLock = new byte[0];
    private static SlogContentMap sPool;

    /**
     * Link in the free list; null while the builder is in use.
     */
    private SlogContentMap next;

    private Map<String, Object> contentMap = new HashMap<>();

    private SlogContentMap() {
        reset();
    }

    public static SlogContentMap obtain() {
        synchronized (sLock) {
            if (sPool != null) {
                SlogContentMap map = sPool;
                sPool = sPool.next;
                map.next = null;
                sPoolSize--;
                return map;
            }
        }

        return new SlogContentMap();
    }

    private void reset() {
        contentMap.clear();
    }

    public SlogContentMap put(Object value) {
        return put(KEY_DEFAULT, value);
    }

    public SlogContentMap put(String key, Object value) {
        // An empty key is rejected too, even though the message mentions only null. A duplicate
        // key overwrites the earlier value.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key must not be null");
        }

        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }

        contentMap.put(key, value);
        return this;
    }

    //返回不可修改的副本，之后立即回收当前对象
    public Map<String, Object> toMap() {
        // The copy separates the result from contentMap, which recycle clears and a later obtain
        // reuses, so the caller must not use this builder after toMap.
        Map<String, Object> unModifiableMap = Collections.unmodifiableMap(new HashMap<>(contentMap));

        recycle();

        return unModifiableMap;
    }

    public void recycle() {
        synchronized (sLock) {
            // The map is cleared even when the pool is full, in which case the builder is dropped
            // and left for garbage collection.
            reset();
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
