/*
 * Upload manager for non-instant logs whose retries ran out, reading NonInstantErrorTable through
 * TableLogManager. It applies the non-instant send condition, and it polls only while the
 * non-instant-error config is switched on. It is a lazily created singleton.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.db.table.BaseTable;
import com.sina.simasdk.cache.db.table.NonInstantErrorTable;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 非即时错误日志的发送管理
 */
public class NonInstantErrorManager extends TableLogManager {

    private static class Holder {
        private static final NonInstantErrorManager sInstance = new NonInstantErrorManager();
    }

    public static NonInstantErrorManager getInstance() {
        return Holder.sInstance;
    }

    @Override
    protected String getSimpleTag() {
        return "simaNonInstantError";
    }

    @Override
    protected LogConfigItem getSimaLogConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getNonInstantError();
    }

    @Override
    protected boolean isCanStartPolling() {
        return mLogConfigItem.getSwitchOn() == 1;
    }

    @Override
    protected boolean isMeetSendCondition() {
        return checkNonInstantSendCondition();
    }

    @Override
    protected BaseTable getTable() {
        return NonInstantErrorTable.getInstance();
    }
}
