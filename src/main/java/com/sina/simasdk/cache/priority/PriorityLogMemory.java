/*
 * Process-wide singleton holding a bounded priority queue of events that are uploaded ahead of
 * stored logs. saveEvent gives unprioritized events a default priority while a global quota
 * allows, counts accepted events against that quota and drops events once the queue reaches the
 * config max. getEvents polls up to the step number in priority order and returns them with an
 * eventId map, which BaseLogManager.getSendEvents uses to skip database duplicates.
 * resetSendPriorityLogCount reopens the quota.
 */
package com.sina.simasdk.cache.priority;

import android.text.TextUtils;
import android.util.Pair;

import com.sina.simasdk.bean.LogPriorityConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.snbaselib.log.SinaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class PriorityLogMemory {

    private PriorityQueue<SNBaseEvent> mPriorityQueue;

    private LogPriorityConfigItem mConfigItem;

    /**
     * Counts events accepted against priorityLogCount; increments happen inside the synchronized
     * saveEvent.
     */
    private volatile int mSendPriorityLogCount = 0;

    private PriorityLogMemory() {
        mConfigItem = new LogPriorityConfigItem();
        checkQueueAndInit();
    }

    public static boolean isOpenPriorityStrategy() {
        return SNLogGlobalPrams.getInstance().usePriorityConfig;
    }

    /**
     * 重置已计入的优先级日志条数
     */
    public void resetSendPriorityLogCount() {
        mSendPriorityLogCount = 0;
    }

    private static class Holder {
        /**
         * Holder idiom: the instance is built on the first get call, guarded by class
         * initialization.
         */
        private static PriorityLogMemory sInstance = new PriorityLogMemory();
    }

    public static PriorityLogMemory get() {
        return Holder.sInstance;
    }

    public int getUploadMinCount() {
        return mConfigItem.getUploadMinCount();
    }

    public int getUploadStepCount() {
        return mConfigItem.getUploadStepNum();
    }

    public synchronized void saveEvent(SNBaseEvent event) {
        if (null == event) return;

        //未设置优先级的日志，在条数未达上限时以默认优先级1500加入队列
        if (event.getPriority() == 0) {
            // Once the quota is used up, unprioritized events are dropped, while events with a
            // priority are still queued.
            if (mSendPriorityLogCount >= SNLogGlobalPrams.getInstance().priorityLogCount) {
                return;
            }
            event.setPriority(1500);
        }

        //优先级队列：
        //规则第一步，条数概念
        if (mSendPriorityLogCount < SNLogGlobalPrams.getInstance().priorityLogCount) {
            // Prioritized events also consume quota up to the cap, reducing room for unprioritized
            // ones.
            mSendPriorityLogCount++;
        }

        //规则第二步，队列长度
        synchronized (this) {
            // A full queue drops the event without logging.
            if (checkReachMaxSize()) {
                return;
            }
            try {
                mPriorityQueue.offer(event);
            } catch (Exception e) {
                SinaLog.e("PriorityLogMemory", e, "saveEvent exception");
            }
        }
    }

    public void saveEvent(List<SNBaseEvent> list) {
        if (null == list || list.isEmpty()) return;
        // Early exit when already full; each event is still checked again in saveEvent.
        if ( checkReachMaxSize()) return;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                // Each call takes the lock separately, so other threads can insert between
                // elements of the list.
                saveEvent(list.get(i));
            } catch (Exception e) {
                SinaLog.e("PriorityLogMemory", e, "saveEventList exception");
            }
        }
    }

    public synchronized SNBaseEvent getEvent() {
        if (null == mPriorityQueue || mPriorityQueue.isEmpty()) {
            return null;
        }
        return mPriorityQueue.poll();
    }

    public Pair<Map<String, Boolean>, List<SNBaseEvent>> getEvents() {
        if (null == mPriorityQueue || mPriorityQueue.isEmpty()) {
            return null;
        }
        // For example, 7 queued with step 50 polls 7; 80 queued polls 50 and leaves 30.
        int min = Math.min(mPriorityQueue.size(), mConfigItem.getUploadStepNum());
        List<SNBaseEvent> events = new ArrayList<>(min);
        Map<String, Boolean> priorityMap = new HashMap<>();
        synchronized (this) {
            for (int i = 0; i < min; i++) {
                SNBaseEvent event = mPriorityQueue.poll();
                if (event != null) {
                    events.add(event);
                    // Events without an id are sent but not put in the map, so their database
                    // copies cannot be matched.
                    if (!TextUtils.isEmpty(event.eventId())) {
                        priorityMap.put(event.eventId(), true);
                    }
                }
            }
        }
        return new Pair<>(priorityMap, events);
    }


    private boolean checkReachMaxSize() {
        return mPriorityQueue.size() >= mConfigItem.getMaxNum();
    }

    private synchronized void checkQueueAndInit() {
        if (null == mPriorityQueue) {
            // The 100 is only initial sizing; the real bound is checkReachMaxSize. Events that are
            // not both SIMABaseEvent compare as equal.
            mPriorityQueue = new PriorityQueue<>(100, (o1, o2) -> {
                if (o1 instanceof SIMABaseEvent && o2 instanceof SIMABaseEvent) {
                    SIMABaseEvent one = (SIMABaseEvent) o1;
                    SIMABaseEvent two = (SIMABaseEvent) o2;
                    //规则第三步，优先级
                    if (one.getPriority() > two.getPriority()) {
                        return 1;
                    } else if (one.getPriority() < two.getPriority()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                return 0;
            });
        }
    }

}
