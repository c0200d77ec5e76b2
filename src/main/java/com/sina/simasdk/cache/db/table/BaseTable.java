/*
 * Base for a log queue kept in one SQLite table. save first trims the table to make room, then
 * inserts Java-serialized events in one transaction and writes each new row id back as the event's
 * logid. Reads return events oldest first by _id and delete rows that cannot be turned back into
 * events. A failed upload raises the retry count, and rows that reach the limit move to the error
 * table or are dropped with a delete callback. Subclasses supply the table name, delete type,
 * config item and error table; default limits apply until initLogConfigItem runs.
 */
package com.sina.simasdk.cache.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.simasdk.bean.LogConfigItem;
import com.sina.simasdk.cache.db.DBExceptionHandler;
import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAClock;
import com.sina.simasdk.utils.SNLogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一张日志表：事件序列化后存储，行号写回事件的 logid；容量为 maxNum，超出时删除最旧的 deleteStep 比例；
 * 失败重试用完后转入错误表（错误表直接删除）
 */
public abstract class BaseTable {
    /** callBackDeleteCodeLog 的删除原因 */
    public static final int DELETE_REASON_FULL = 1;
    public static final int DELETE_REASON_EXPIRED = 2;
    public static final int DELETE_REASON_RETRY = 3;

    /**
     * Holds the defaults (maxNum 1000, retry 5, deleteStep 0.1) until initLogConfigItem replaces
     * it with the subclass's item.
     */
    protected LogConfigItem mLogConfigItem = new LogConfigItem();

    protected abstract String getTableName();

    /** callBackDeleteCodeLog 的删除类型 */
    protected abstract int getDeleteType();

    protected abstract LogConfigItem getConfigItem();

    /** 重试用完后转入的表，null 为直接删除 */
    protected abstract BaseTable getErrorTable();

    public void initLogConfigItem() {
        mLogConfigItem = getConfigItem();
    }

    /**
     * null when DBHelper has not been created or init() has not run yet; every caller then returns
     * early or returns empty.
     */
    private static SQLiteDatabase db() {
        DBHelper helper = DBHelper.getInstance();
        return helper == null ? null : helper.getWDB();
    }

    public void save(SNBaseEvent event) {
        List<SNBaseEvent> list = new ArrayList<>();
        list.add(event);
        save(list);
    }

    /**
     * Skips trim, so this path can push the table past maxNum.
     */
    public void saveWithoutCheckCount(SNBaseEvent event) {
        List<SNBaseEvent> list = new ArrayList<>();
        list.add(event);
        insert(list, 0);
    }

    public void save(List<SNBaseEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        // Trims before inserting. Example: with 995 rows, 10 incoming, maxNum 1000 and deleteStep
        // 0.1, over is 5 and step is 100, so the 100 oldest rows are deleted and the table ends at
        // 905.
        trim(events.size());
        insert(events, 0);
    }

    public void saveListFromMemoryCache(List<SNBaseEvent> events) {
        save(events);
    }

    private void insert(List<SNBaseEvent> events, int retry) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                for (SNBaseEvent event : events) {
                    // Null entries are skipped and the rest of the batch is still stored.
                    if (event == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    // serialize throws IllegalArgumentException for an event that cannot be
                    // serialized. The transaction then ends without being marked successful, so no
                    // event of the batch is kept, and the exception goes to DBExceptionHandler.
                    values.put("event", serialize(event));
                    // A SIMABaseEvent keeps its own timestamp; any other event gets the current
                    // server time from SIMAClock.
                    values.put("timestamp", event instanceof SIMABaseEvent
                            ? ((SIMABaseEvent) event).getTimestamp() : SIMAClock.getServerTime());
                    values.put("retry", retry);
                    long id = db.insert(getTableName(), null, values);
                    // insert returns -1 on failure, in which case the event's logid is left as it
                    // was.
                    if (id != -1 && event instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) event).setLogid(String.valueOf(id));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            DBExceptionHandler.handle(e, getTableName() + "::insert");
        }
    }

    /**
     * 为即将存入的 incoming 条腾出位置
     */
    private void trim(int incoming) {
        int count = getCount();
        int over = count + incoming - mLogConfigItem.getMaxNum();
        // With an empty table nothing can be deleted. Example: 1500 events into an empty table are
        // all stored, leaving 1500 rows.
        if (over <= 0 || count == 0) {
            return;
        }
        // ceil makes a small step still remove at least one row. Example: maxNum 5 and deleteStep
        // 0.1 give 0.5, which rounds up to 1.
        int step = (int) Math.ceil(mLogConfigItem.getMaxNum() * mLogConfigItem.getDeleteStep());
        // Takes the oldest rows regardless of retry count. Capping at count never asks for more
        // rows than exist, and unreadable rows are deleted during the query, so fewer may come
        // back.
        List<SNBaseEvent> oldest = query(null, null, Math.min(count, Math.max(over, step)));
        delete(oldest);
        // The callback receives only the events that were actually read and deleted.
        SNLogUtils.callBackDeleteCodeLog(getDeleteType(), DELETE_REASON_FULL, oldest);
    }

    /**
     * 未失败过的日志，按存入顺序
     */
    public List<SNBaseEvent> getData(int num) {
        // num <= 0 returns an empty list without touching the database.
        return query("retry = 0", null, num);
    }

    /**
     * 失败过、等待重试的日志
     */
    public List<SNBaseEvent> getRetryData(int num) {
        return query("retry > 0", null, num);
    }

    private List<SNBaseEvent> query(String selection, String[] selectionArgs, int num) {
        List<SNBaseEvent> events = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null || num <= 0) {
            return events;
        }
        // num becomes the SQL LIMIT; updateRetry passes Integer.MAX_VALUE to read every matching
        // row.
        try (Cursor cursor = db.query(getTableName(), new String[]{"_id", "event"}, selection, selectionArgs,
                null, null, "_id ASC", String.valueOf(num))) {
            while (cursor.moveToNext()) {
                SNBaseEvent event = deserialize(cursor.getBlob(1));
                // A failed deserialize returns null, and an object that is not a SIMABaseEvent
                // cannot carry a logid, so both cases fall into the delete branch.
                if (event instanceof SIMABaseEvent) {
                    ((SIMABaseEvent) event).setLogid(String.valueOf(cursor.getLong(0)));
                    events.add(event);
                } else {
                    // 读不出的行不会被发送，直接删除
                    db.delete(getTableName(), "_id = ?", new String[]{cursor.getString(0)});
                }
            }
        } catch (RuntimeException e) {
            // After a handled exception, the events read before the failure are still returned.
            DBExceptionHandler.handle(e, getTableName() + "::query");
        }
        return events;
    }

    public void delete(List<SNBaseEvent> events) {
        // Rows are matched by event.eventId() against _id; events that are null or have a null id
        // are skipped.
        execForEach(events, "DELETE FROM " + getTableName() + " WHERE _id = ?");
    }

    /**
     * 上传失败：重试次数加一，用完的转入错误表
     */
    public void updateRetry(List<SNBaseEvent> events) {
        // Increments the batch first, then scans the whole table, not only this batch, for rows at
        // or above the limit. Example: with retry 5, a row failing for the fifth time reaches 5
        // and is moved.
        execForEach(events, "UPDATE " + getTableName() + " SET retry = retry + 1 WHERE _id = ?");
        List<SNBaseEvent> exhausted = query("retry >= ?",
                new String[]{String.valueOf(mLogConfigItem.getRetry())}, Integer.MAX_VALUE);
        if (exhausted.isEmpty()) {
            return;
        }
        delete(exhausted);
        BaseTable errorTable = getErrorTable();
        if (errorTable != null) {
            // The error table's save trims that table, inserts the events as new rows with retry
            // 0, and overwrites each logid with the new row id.
            errorTable.save(exhausted);
        } else {
            // A table without an error table drops exhausted rows and reports them through the
            // callback.
            SNLogUtils.callBackDeleteCodeLog(getDeleteType(), DELETE_REASON_RETRY, exhausted);
        }
    }

    /**
     * 删除过期的日志，并把它们从待发送的列表里去掉
     */
    public void deleteExpired(List<SNBaseEvent> events) {
        List<SNBaseEvent> expired = SNLogUtils.getExpireEvents(events, mLogConfigItem.getExpireTime());
        if (expired.isEmpty()) {
            return;
        }
        delete(expired);
        // removeAll changes the caller's list in place, so that list must be mutable; items are
        // matched with equals.
        events.removeAll(expired);
        SNLogUtils.callBackDeleteCodeLog(getDeleteType(), DELETE_REASON_EXPIRED, expired);
    }

    public int getCount() {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + getTableName(), null)) {
            // Returns 0 for an empty cursor, and also after a handled error below.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            DBExceptionHandler.handle(e, getTableName() + "::getCount");
            return 0;
        }
    }

    private void execForEach(List<SNBaseEvent> events, String sql) {
        SQLiteDatabase db = db();
        if (db == null || events == null || events.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                for (SNBaseEvent event : events) {
                    if (event != null && event.eventId() != null) {
                        db.execSQL(sql, new Object[]{event.eventId()});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            // The same label is used for both the delete and the retry-update SQL.
            DBExceptionHandler.handle(e, getTableName() + "::update");
        }
    }

    /**
     * Standard Java serialization: the event's class must be Serializable. A later class change
     * that breaks deserialization makes old rows unreadable, and query then deletes them.
     */
    private static byte[] serialize(SNBaseEvent event) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(event);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("event cannot be stored: " + event, e);
        }
    }

    private static SNBaseEvent deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (SNBaseEvent) in.readObject();
        } catch (Exception e) {
            // Any failure, whether corrupt bytes, an unknown class or a failed cast, returns null
            // instead of throwing.
            return null;
        }
    }
}
