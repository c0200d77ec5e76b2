/*
 * Singleton table for instant logs whose retries are used up. It gives BaseTable its table name,
 * delete type 3 and the instant-error config item read on each call. It returns null as its error
 * table, which ends the chain that starts at InstantTable.
 */
package com.sina.simasdk.cache.db.table;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.core.SNLogGlobalPrams;

/**
 * 重试用完的即时日志表
 */
public class InstantErrorTable extends BaseTable {
    public static final String TABLE_NAME = "instant_error";

    /**
     * Created when the class loads, and every caller shares this one instance.
     */
    private static final InstantErrorTable sInstance = new InstantErrorTable();

    public static InstantErrorTable getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getDeleteType() {
        return 3;
    }

    @Override
    protected LogConfigItem getConfigItem() {
        return SNLogGlobalPrams.getInstance().getLogConfig().getInstantError();
    }

    @Override
    protected BaseTable getErrorTable() {
        return null;
    }
}
