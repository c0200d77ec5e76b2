/*
 * Singleton table that holds instant logs. It gives BaseTable its table name, delete type 1, the
 * instant-normal config item read from the global params on each call, and InstantErrorTable as
 * its error table.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 即时日志表
 */
public class InstantTable extends BaseTable {
    public static final String TABLE_NAME = "instant";

    private static final InstantTable sInstance = new InstantTable();

    public static InstantTable getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getDeleteType() {
        return 1;
    }

    @Override
    protected LogConfigItem getConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getInstantNormal();
    }

    @Override
    protected BaseTable getErrorTable() {
        return InstantErrorTable.getInstance();
    }
}
