/*
 * Maps BaseLogManager's data hooks onto one BaseTable. Every read, delete, retry update, expiry
 * removal and count is forwarded to getTable(), so a subclass only has to choose the table.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.BaseTable;
import com.sina.simasdk.event.SNBaseEvent;

import java.util.List;

/**
 * 以一张日志表为数据源的发送管理
 */
public abstract class TableLogManager extends BaseLogManager {

    protected abstract BaseTable getTable();

    @Override
    protected List<SNBaseEvent> getRetryData() {
        return getTable().getRetryData(mPerUploadNum);
    }

    @Override
    protected List<SNBaseEvent> getData(int logNum) {
        return getTable().getData(logNum);
    }

    @Override
    protected void deleteData(List<SNBaseEvent> events) {
        getTable().delete(events);
    }

    @Override
    protected void updateData(List<SNBaseEvent> events) {
        getTable().updateRetry(events);
    }

    @Override
    protected void updateLogExpireState(List<SNBaseEvent> events) {
        getTable().deleteExpired(events);
    }

    @Override
    protected int getDataCount() {
        return getTable().getCount();
    }
}
