/*
 * Process-wide singleton buffer of events held in memory, bounded by the max number of the
 * instant-memory config. Writers append at the tail and evict the oldest entries from the head
 * when the bound would be exceeded; getSendList removes and returns the oldest entries. Every
 * public method is synchronized on the instance, so appends and takes never interleave.
 */
package com.sina.simasdk.cache.memory;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.snbaselib.log.SinaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 内存 读写操作
 */
public class Memory {
    private List<SNBaseEvent> mCacheList = new ArrayList<>();

    private LogConfigItem mLogConfigItem;


    private Memory() {
        // The config item is fetched once, on the first getInstance call.
        mLogConfigItem = SNLogGlobalPrams.getInstance()
                .getLogConfig().getInstantMemory();
    }


    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile Memory memory;

    /**
     * 获取单例
     */
    public static Memory getInstance() {
        if (memory == null) {
            synchronized (Memory.class) {
                if (memory == null) {
                    memory = new Memory();
                }
            }
        }
        return memory;
    }

    /**
     * 缓存日志条数*
     */

    public synchronized int getDataCount() {
        try {
            return mCacheList.size();
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "Memory::getDataCount:");
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取发送的list*
     */
    public synchronized List<SNBaseEvent> getSendList(int size) {
        // Callers get null, not an empty list, for a non-positive size, an empty cache or an
        // exception.
        if (size <= 0) {
            return null;
        }

        try {
            List<SNBaseEvent> sendList = new ArrayList<>();

            int eventSize = mCacheList == null ? 0 : mCacheList.size();
            if (eventSize == 0) {
                return null;
            }

            // For example, a request for 50 with 20 cached returns all 20.
            if (size >= eventSize) {
                size = eventSize;
            }

            for (int i = 0; i < size; i++) {
                sendList.add(mCacheList.get(i));
            }

            // Taken entries leave the cache, so a later call returns the next oldest ones.
            mCacheList.removeAll(sendList);
            return sendList;
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "Memory::getSendList:");
            e.printStackTrace();
            return null;
        }

    }


    /**
     * 批量写入数据*
     */
    public synchronized boolean addEventList(List<SNBaseEvent> list) {
        try {
            if (list == null || list.isEmpty()) {
                return false;
            }
            // When capacity would be exceeded, the oldest entries are dropped first. For example,
            // max 100, 95 cached and 10 new removes 5. A batch larger than the capacity empties
            // the cache and keeps its own newest entries.
            int count = (mCacheList.size() + list.size()) - mLogConfigItem.getMaxNum();
            if (count > 0) {
                for (int i = 0; i < count && !mCacheList.isEmpty(); i++) {
                    mCacheList.remove(0);
                }
                if (list.size() > mLogConfigItem.getMaxNum()) {
                    list = list.subList(list.size() - mLogConfigItem.getMaxNum(), list.size());
                }
            }
            return mCacheList.addAll(list);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "Memory::addEventList");
            e.printStackTrace();
            return false;
        }


    }


    /**
     * 写入数据*
     */
    public synchronized boolean addEvent(SNBaseEvent event) {

        if (event == null) {
            return false;
        }

        try {
            // For example, max 100 with 100 cached gives count 1, so the head is removed before
            // the new event is appended.
            int count = (mCacheList.size() + 1) - mLogConfigItem.getMaxNum();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    mCacheList.remove(0);
                }
            }
            return mCacheList.add(event);
        } catch (Exception e) {
            SinaLog.e("SIMA_SDK_LOG", e, "Memory::addEvent");
            e.printStackTrace();
            return false;
        }


    }


}
