/*
 * Singleton table that holds non-instant logs. It gives BaseTable its table name, delete type 2,
 * the non-instant-normal config item read on each call, and NonInstantErrorTable as its error
 * table.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 非即时日志表
 */
public class NonInstantTable extends BaseTable {
    public static final String TABLE_NAME = "non_instant";

    private static final NonInstantTable sInstance = new NonInstantTable();

    public static NonInstantTable getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getDeleteType() {
        return 2;
    }

    @Override
    protected LogConfigItem getConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getNonInstantNormal();
    }

    @Override
    protected BaseTable getErrorTable() {
        return NonInstantErrorTable.getInstance();
    }
}
