/*
 * Upload manager for instant logs, created lazily as a singleton. It reads and writes InstantTable
 * through TableLogManager, always allows polling, and applies BaseLogManager's instant send check
 * with the instant-normal config. When the priority strategy is on, it also hands BaseLogManager
 * the map and events held in PriorityLogMemory.
 */
package com.sina.simasdk.cache.manager;

import android.util.Pair;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.db.table.BaseTable;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.priority.PriorityLogMemory;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SNBaseEvent;

import java.util.List;
import java.util.Map;

/**
 * 即时日志的发送管理
 */
public class InstantCacheManager extends TableLogManager {

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class
     * initialization runs only once, so only one instance ever exists.
     */
    private static class Holder {
        private static final InstantCacheManager sInstance = new InstantCacheManager();
    }

    public static InstantCacheManager getInstance() {
        return Holder.sInstance;
    }

    @Override
    protected String getSimpleTag() {
        return "simaInstant";
    }

    @Override
    protected LogConfigItem getSimaLogConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getInstantNormal();
    }

    @Override
    protected boolean isCanStartPolling() {
        return true;
    }

    @Override
    protected boolean isMeetSendCondition() {
        return checkInstantSendCondition();
    }

    @Override
    protected BaseTable getTable() {
        return InstantTable.getInstance();
    }

    /**
     * 开启优先级策略时先发送优先级日志
     */
    @Override
    protected Pair<Map<String, Boolean>, List<SNBaseEvent>> getPriorityData() {
        return PriorityLogMemory.isOpenPriorityStrategy() ? PriorityLogMemory.get().getEvents() : null;
    }
}
