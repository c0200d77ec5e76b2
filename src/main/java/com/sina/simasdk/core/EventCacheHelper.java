/*
 * Buffers logging events in memory in two lists, one per cache type, and writes them to their own
 * database tables in the background. Adds and flushes synchronize on the helper, and a flush swaps
 * in fresh lists before it hands the old ones to the executor. The executor task refreshes the uid
 * on each SIMA event and then saves each list that is not empty.
 */
package com.sina.simasdk.core;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class EventCacheHelper {

    private ExecutorService mExecutor;
    private List<SNBaseEvent> mEventCacheList; //实时日志
    private List<SNBaseEvent> mEventCacheNonInstantList;//非实时日志
    /**
     * Shared cap for both lists; an add is skipped only once a list already holds more than 500
     * events, so a list can reach 501.
     */
    private static int MAX_CACHE_SIZE = 500;
    public static int TYPE_INSTANT = 1;
    public static int TYPE_NO_INSTANT = 2;

    public EventCacheHelper(ExecutorService executor) {
        mExecutor = executor;
        mEventCacheList = new ArrayList<>();
        mEventCacheNonInstantList = new ArrayList<>();
    }

    /**
     * Any cacheType other than TYPE_INSTANT (1) or TYPE_NO_INSTANT (2) drops the event without
     * notice.
     */
    public void addEventInCache(SNBaseEvent event, int cacheType) {
        if (cacheType == EventCacheHelper.TYPE_INSTANT) {
            addEventInstantInCache(event);
        } else if (cacheType == EventCacheHelper.TYPE_NO_INSTANT) {
            addEventNoInstantInCache(event);
        }
    }

    private synchronized void addEventInstantInCache(SNBaseEvent event) {
        if (mEventCacheList.size() > MAX_CACHE_SIZE) {
            return;
        }
        mEventCacheList.add(event);
    }

    private synchronized void addEventNoInstantInCache(SNBaseEvent event) {
        if (mEventCacheNonInstantList.size() > MAX_CACHE_SIZE) {
            return;
        }
        mEventCacheNonInstantList.add(event);
    }

    public synchronized void flushCache() {
        // With no executor nothing is swapped, so the events stay cached for a later flush.
        if (mExecutor == null) {
            return;
        }

        // The lists are handed over and replaced under the lock, so each event is saved once.
        final List<SNBaseEvent> instantList = mEventCacheList;
        final List<SNBaseEvent> nonInstantList = mEventCacheNonInstantList;
        mEventCacheList = new ArrayList<>();
        mEventCacheNonInstantList = new ArrayList<>();
        // The task sees only the swapped-out lists, so adds made while it runs go into the new
        // lists.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if (!instantList.isEmpty()) {
                    updateEventUid(instantList);
                    InstantTable.getInstance().saveListFromMemoryCache(instantList);
                }

                if (!nonInstantList.isEmpty()) {
                    updateEventUid(nonInstantList);
                    NonInstantTable.getInstance().saveListFromMemoryCache(nonInstantList);
                }
            }
        });
    }

    /**
     * Only SIMABaseEvent entries get updateUid; other event types are saved unchanged.
     */
    private void updateEventUid(List<SNBaseEvent> list) {
        if (list != null && !list.isEmpty()) {
            for (SNBaseEvent event : list) {
                if (event instanceof SIMABaseEvent) {
                    SIMABaseEvent simaEvent = (SIMABaseEvent) event;
                    if (simaEvent != null) {
                        simaEvent.updateUid();
                    }
                }
            }
        }
    }


}
