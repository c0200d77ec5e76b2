/*
 * Registry from id to SNServiceListener; add ignores a null listener and replaces any listener
 * already under that id, and get returns null for an empty or unregistered id.
 */
package com.sina.snbaselib.threadpool.service;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SNIntentServiceData {
    private Map<String, SNServiceListener> bean = new ConcurrentHashMap<String, SNServiceListener>();

    public void add(String id, SNServiceListener listener) {
        if (listener == null) {
            return;
        }
        bean.put(id, listener);
    }

    public SNServiceListener get(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return bean.get(id);
    }
}
