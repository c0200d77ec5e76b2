/*
 * In-memory store of watchdog readings, keyed first by integer type and then by string id. A
 * Group's category sets the kind of value it holds: 20000 holds ThreadItem entries with pool
 * counters and queued begin and end timestamps, and 20001 holds SPItem entries with queued
 * preference changes. Each public timestamp method fixes the type for its source (service 10000,
 * handler thread 10001, thread 10002, async task 10003); updateItem overwrites counters, and
 * addSPItem queues a change under 10004.
 */
package com.sina.snbaselib.watchdog;

import android.text.TextUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SNWatchDogData {
    /**
     * init presets five types, and addTS may add more at run time.
     */
    public Map<Integer, Group> data = new ConcurrentHashMap<Integer, Group>();

    /**
     * One timestamp event: type is ITEM_TYPE_BEGINTS or ITEM_TYPE_ENDTS, and hash is the caller's
     * tag for the task.
     */
    public static class Time {
        public static final int ITEM_TYPE_BEGINTS = 1;
        public static final int ITEM_TYPE_ENDTS = 2;
        public String   hash    = "";
        public int      type    = 0;
        public long     ts      = 0L;
    }

    public static class ThreadItem {
        public int poolSize = 0;
        public int activeSize = 0;
        public long taskSize = 0L;
        public long completeSize = 0L;
        /**
         * Grows by one Time per addTS call, and nothing in this class removes entries; the
         * concurrent queue lets writers and readers work without locks.
         */
        public Queue<Time> times = new ConcurrentLinkedQueue<Time>();
    }

    public static class SPDesc {
        String  spName;
        String  key;
        String  value;

        public SPDesc(String aSPName, String aKey, String aValue) {
            spName = aSPName;
            key = aKey;
            value = aValue;
        }
    }

    public static class SPItem {
        public Queue<SPDesc> spQueue = new ConcurrentLinkedQueue<SPDesc>();
    }

    /**
     * Container for one type; category tells whether its itemMap values are ThreadItem or SPItem.
     */
    public static class Group {
        public int category = 0;
        public Map<String, Object> itemMap = new ConcurrentHashMap<String, Object>();

        public Group(int aCategory) {
            category = aCategory;
        }

    }

    public SNWatchDogData() {
        this.init();
    }

    /**
     * Types 10000 to 10003 get thread groups (category 20000), and 10004 gets the preference group
     * (category 20001).
     */
    private void init() {
        data.put(10003, new Group(20000));
        data.put(10001, new Group(20000));
        data.put(10000, new Group(20000));
        data.put(10002, new Group(20000));
        data.put(10004, new Group(20001));
    }

    private void initGroup(int type, String id) {
        // An unknown type is ignored here, whereas addTS creates a group for it.
        if (!data.containsKey(type)) {
            return;
        }
        Group group = data.get(type);
        // An existing entry is kept, so repeated calls never reset counters or queued timestamps.
        if (!group.itemMap.containsKey(id)) {
            ThreadItem item = new ThreadItem();
            group.itemMap.put(id, item);
        }
    }

    private void initSPGroup(int type, String id) {
        if (!data.containsKey(type)) {
            return;
        }
        Group group = data.get(type);
        if (!group.itemMap.containsKey(id)) {
            SPItem item = new SPItem();
            group.itemMap.put(id, item);
        }
    }

    private SPItem getSPItem(int type, String id) {
        initSPGroup(type, id);
        // A group of the wrong category yields null; for example, type 10001 has category 20000,
        // so asking it for an SPItem returns null.
        if (data.get(type).category != 20001) {
            return null;
        }
        return (SPItem)data.get(type).itemMap.get(id);
    }

    private ThreadItem getThreadItem(int type, String id) {
        initGroup(type, id);
        // Mirrors getSPItem: only category 20000 groups give a ThreadItem, so type 10004 returns
        // null.
        if (data.get(type).category != 20000) {
            return null;
        }
        return (ThreadItem)data.get(type).itemMap.get(id);
    }

    public void addBeginTSForSingleService(String hash, String id, long ts) {
        addBeginTS(hash, id, 10000, ts);
    }

    public void addBeginTSForHandlerThread(String hash, String id, long ts) {
        addBeginTS(hash, id, 10001, ts);
    }

    public void addBeginTSForThread(String hash, String id, long ts) {
        addBeginTS(hash, id, 10002, ts);
    }

    public void addBeginTSForAsyncTask(String hash, String id, long ts) {
        addBeginTS(hash, id, 10003, ts);
    }

    private void addBeginTS(String hash, String id, int type, long ts) {
        addTS(hash, id, type, ts, Time.ITEM_TYPE_BEGINTS);
    }

    public void addEndTSForSingleService(String hash, String id, long ts) {
        addEndTS(hash, id, 10000, ts);
    }

    public void addEndTSForHandlerThread(String hash, String id, long ts) {
        addEndTS(hash, id, 10001, ts);
    }

    public void addEndTSForThread(String hash, String id, long ts) {
        addEndTS(hash, id, 10002, ts);
    }

    public void addEndTSForAsyncTask(String hash, String id, long ts) {
        addEndTS(hash, id, 10003, ts);
    }

    private void addEndTS(String hash, String id, int type, long ts) {
        addTS(hash, id, type, ts, Time.ITEM_TYPE_ENDTS);
    }

    private void addTS(String hash, String id, int type, long ts, int tsType) {
        // An empty id or a type of zero or less records nothing.
        if (TextUtils.isEmpty(id)
                || type <= 0) {
            return;
        }
        Group group = data.get(type);
        // A positive type that was not preset, such as 10005, gets a new category 20000 group so
        // the timestamp is kept.
        if (group == null) {
            group = new Group(20000);
            data.put(type, group);
        }

        ThreadItem item = (ThreadItem)group.itemMap.get(id);
        if (item == null) {
            item = new ThreadItem();
            group.itemMap.put(id, item);
        }

        // Each call appends a new Time even when the hash repeats, so a task that runs twice
        // leaves two begin entries.
        try {
            Time t = new Time();
            t.ts = ts;
            t.type = tsType;
            t.hash = hash;
            item.times.add(t);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void updateItemForThread(String id, int poolSize, int activeSize, long taskSize, long completeSize) {
        updateItem(10002, id, poolSize, activeSize, taskSize, completeSize);
    }

    /**
     * Overwrites all four counters, so the last report wins; a category 20001 group yields no item
     * and the update is skipped.
     */
    public void updateItem(int type, String id, int poolSize, int activeSize, long taskSize, long completeSize) {
        initGroup(type, id);
        ThreadItem item = getThreadItem(type, id);
        if (item == null) {
            return;
        }
        item.poolSize = poolSize;
        item.activeSize = activeSize;
        item.taskSize = taskSize;
        item.completeSize = completeSize;
    }

    public void addSPItem(String id, String key, String value) {
        initSPGroup(10004, id);
        SPItem item = getSPItem(10004, id);
        if (item == null) {
            return;
        }
        // The id also serves as the SPDesc spName; entries queue in the order they arrive.
        item.spQueue.add(new SPDesc(id, key, value));
    }

}
