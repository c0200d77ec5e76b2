/*
 * Upload manager for instant logs whose retries ran out, reading InstantErrorTable through
 * TableLogManager. It uses the same instant send check as InstantCacheManager, but it polls only
 * while its config item is switched on. It is a lazily created singleton.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.db.table.BaseTable;
import com.sina.simasdk.cache.db.table.InstantErrorTable;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 即时错误日志的发送管理
 */
public class InstantErrorManager extends TableLogManager {

    private static class Holder {
        private static final InstantErrorManager sInstance = new InstantErrorManager();
    }

    public static InstantErrorManager getInstance() {
        return Holder.sInstance;
    }

    @Override
    protected String getSimpleTag() {
        return "simaInstantError";
    }

    @Override
    protected LogConfigItem getSimaLogConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getInstantError();
    }

    @Override
    protected boolean isCanStartPolling() {
        return mLogConfigItem.getSwitchOn() == 1;
    }

    @Override
    protected boolean isMeetSendCondition() {
        return checkInstantSendCondition();
    }

    @Override
    protected BaseTable getTable() {
        return InstantErrorTable.getInstance();
    }
}
