/*
 * Upload manager for non-instant logs, created lazily as a singleton. It reads NonInstantTable
 * through TableLogManager and always permits polling. It sends only when BaseLogManager's
 * non-instant send condition holds, using the non-instant-normal config.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.db.table.BaseTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 非即时日志的发送管理
 */
public class NonInstantCacheManager extends TableLogManager {

    private static class Holder {
        private static final NonInstantCacheManager sInstance = new NonInstantCacheManager();
    }

    public static NonInstantCacheManager getInstance() {
        return Holder.sInstance;
    }

    @Override
    protected String getSimpleTag() {
        return "simaNonInstant";
    }

    @Override
    protected LogConfigItem getSimaLogConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getNonInstantNormal();
    }

    @Override
    protected boolean isCanStartPolling() {
        return true;
    }

    @Override
    protected boolean isMeetSendCondition() {
        return checkNonInstantSendCondition();
    }

    @Override
    protected BaseTable getTable() {
        return NonInstantTable.getInstance();
    }
}
