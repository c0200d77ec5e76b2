/*
 * Singleton SQLiteOpenHelper for sima_log.db at version 1. getInstance(Context) creates it once
 * with the application context. init() opens the writable and readable handles, and BaseTable
 * fetches the writable one through the no-argument getInstance. onCreate creates the four log
 * tables with one shared schema.
 */
package com.sina.simasdk.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.simasdk.cache.db.table.InstantErrorTable;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantErrorTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;

/**
 * 日志缓存数据库；init() 之后才能读写
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sima_log.db";
    private static final int DB_VERSION = 1;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile DBHelper sInstance;
    private volatile SQLiteDatabase mRDB;
    private volatile SQLiteDatabase mWDB;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DBHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 尚未创建时返回 null
     */
    public static DBHelper getInstance() {
        return sInstance;
    }

    /**
     * Until this runs, getRDB and getWDB return null, and BaseTable then treats the database as
     * absent. getWritableDatabase can throw if the file cannot be opened; nothing here catches
     * that.
     */
    public void init() {
        mWDB = getWritableDatabase();
        mRDB = getReadableDatabase();
    }

    public SQLiteDatabase getRDB() {
        return mRDB;
    }

    public SQLiteDatabase getWDB() {
        return mWDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{InstantTable.TABLE_NAME, NonInstantTable.TABLE_NAME,
                InstantErrorTable.TABLE_NAME, NonInstantErrorTable.TABLE_NAME}) {
            // _id autoincrements and gives both the insertion order and the event's logid. event
            // holds the serialized object, timestamp the event time, and retry starts at 0 for new
            // rows.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " event BLOB NOT NULL, timestamp INTEGER NOT NULL, retry INTEGER NOT NULL DEFAULT 0)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
