/*
 * Maps pool IDs to ThreadItem entries in a ConcurrentHashMap that SNThreadPool and its poller
 * share. Map exceptions are rethrown as SNThreadPoolException after their stack trace is printed.
 */
package com.sina.snbaselib.threadpool.core;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.exception.SNThreadPoolException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class SNThreadPoolGroup {
    private Map<String,ThreadItem> data = new ConcurrentHashMap<>();


    /**
     * A null namespace or executor is ignored. An existing namespace is replaced by the new item.
     * Every item is labelled "SNThreadPool", whatever its ID.
     */
    public void put(ExecutorService threadPoolExecutor, String nameSpace){
        try{
            if(nameSpace == null || threadPoolExecutor == null){
                return;
            }
            data.put(nameSpace,new ThreadItem("SNThreadPool",threadPoolExecutor));
        }catch (UnsupportedOperationException tu){
            tu.printStackTrace();
            throw new SNThreadPoolException(tu);
        }catch (ClassCastException ta){
            ta.printStackTrace();
            throw new SNThreadPoolException(ta);
        }catch (NullPointerException tn){
            tn.printStackTrace();
            throw new SNThreadPoolException(tn);
        }catch (IllegalArgumentException ti){
            ti.printStackTrace();
            throw new SNThreadPoolException(ti);
        }
    }

    /**
     * Returns the live map, not a copy. SNThreadPool iterates it and removes entries through it
     * directly.
     */
    public Map<String, ThreadItem> getData() {
        return data;
    }

    /**
     * Returns null for an unknown namespace. A null namespace makes ConcurrentHashMap throw a
     * NullPointerException, which is rethrown wrapped.
     */
    public ExecutorService get(String nameSpace){
        try{
            ThreadItem item = data.get(nameSpace);
            if(item != null) return item.service;
        }catch (NullPointerException tn){
            tn.printStackTrace();
            throw new SNThreadPoolException(tn);
        }catch (ClassCastException ta){
            ta.printStackTrace();
            throw new SNThreadPoolException(ta);
        }
        return null;
    }

    /**
     * Removing an absent key does nothing, and a null key ends in a wrapped NullPointerException.
     */
    public void remove(String nameSpace){
        try{
            data.remove(nameSpace);
        }catch (NullPointerException tn){
            tn.printStackTrace();
            throw new SNThreadPoolException(tn);
        }
    }

    public boolean exists(String namespace){
        // Null and empty namespaces return false before reaching the map, which rejects null keys.
        if(!TextUtils.isEmpty(namespace)) {
            try {
                return data.containsKey(namespace);
            } catch (ClassCastException ta) {
                ta.printStackTrace();
                throw new SNThreadPoolException(ta);
            }
        } else{
            return false;
        }
    }

    public static class ThreadItem{
        String name;
        ExecutorService service;

        public ThreadItem(String name, ExecutorService service) {
            this.name = name;
            this.service = service;
        }
    }
}
