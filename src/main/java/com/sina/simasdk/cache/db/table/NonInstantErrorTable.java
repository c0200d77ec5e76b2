/*
 * Singleton table for non-instant logs whose retries are used up. It gives BaseTable its table
 * name, delete type 4 and the non-instant-error config item. It returns null as its error table,
 * which ends the chain that starts at NonInstantTable.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 重试用完的非即时日志表
 */
public class NonInstantErrorTable extends BaseTable {
    public static final String TABLE_NAME = "non_instant_error";

    /**
     * Created when the class loads, and every caller shares this one instance.
     */
    private static final NonInstantErrorTable sInstance = new NonInstantErrorTable();

    public static NonInstantErrorTable getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getDeleteType() {
        return 4;
    }

    @Override
    protected LogConfigItem getConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getNonInstantError();
    }

    @Override
    protected BaseTable getErrorTable() {
        return null;
    }
}
