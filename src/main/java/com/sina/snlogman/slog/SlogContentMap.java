/*
 * Pooled builder for the small key/value payloads passed to Slog: obtain one, chain put calls,
 * then call toMap, which returns an unmodifiable copy and puts the builder back in a static free
 * list capped at 100. After toMap or recycle the builder must not be used again, since another
 * caller may already have obtained it.
 */
package com.sina.snlogman.slog;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SlogContentMap {
    private static final byte[] sLock = new byte[0];

    private static SlogContentMap sPool;
    private static int sPoolSize;
    private static final int MAX_POOL_SIZE = 100;
    private SlogContentMap next;

    public static final String KEY_DEFAULT = "content";

    private Map<String, Object> contentMap = new HashMap<>();

    private SlogContentMap() {
        reset();
    }

    public static SlogContentMap obtain() {
        synchronized (sLock) {
            if (sPool != null) {
                SlogContentMap map = sPool;
                sPool = map.next;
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

    public SlogContentMap put(@NonNull Object object) {
        return put(KEY_DEFAULT, object);
    }

    public SlogContentMap put(@NonNull String key, @NonNull Object object) {
        // Null and empty keys both fail here, and a repeated key overwrites the earlier value.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key must not be null");
        }
        if (object == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        contentMap.put(key, object);
        return this;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> logMap =
                Collections.unmodifiableMap(new HashMap<>(contentMap));
        recycle();
        return logMap;
    }

    public void recycle() {
        synchronized (sLock) {
            reset();
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
