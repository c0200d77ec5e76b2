/*
 * An Android service that takes commands as Intent extras and records them into the shared
 * SNWatchDogData held by SNWatchDogHelper. Each start command is dispatched on its cmd extra. feed
 * records a begin timestamp, drive an end timestamp, update the pool counters of an item, and sp a
 * key-value pair. print formats the recorded groups and writes them to the watchdog file. The
 * service cannot be bound and returns START_NOT_STICKY, so it is not restarted to redeliver
 * commands.
 */
package com.sina.snbaselib.watchdog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sina.snbaselib.threadpool.log.SNThreadPoolLog;
import com.sina.snbaselib.threadpool.utils.SNThreadPoolUtil;

import java.util.Map;

/**
 * 线程池看门狗：把 SNWatchDogManager 发来的 cmd_* 记录进 SNWatchDogHelper 的数据，cmd_print 时写入日志文件
 */
public class SNWatchDog extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored rather than dispatched.
        if (intent != null) {
            handle(intent);
        }
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        SNWatchDogData data = SNWatchDogHelper.getInstance().getData();
        String cmd = intent.getStringExtra("cmd");
        // Missing extras fall back to 0 or null. Type 0 matches no feed or drive case, so such
        // commands record nothing.
        int type = intent.getIntExtra("type_cmd", 0);
        String id = intent.getStringExtra("id_cmd");
        String task = intent.getStringExtra("task_cmd");
        if ("cmd_feed".equals(cmd)) {
            // A missing timestamp is recorded as 0.
            long ts = intent.getLongExtra("begints_cmd", 0L);
            // Types 10000 to 10003 route to the single-service, handler-thread, thread and
            // async-task records. Any other type is ignored without a message.
            switch (type) {
                case 10000:
                    data.addBeginTSForSingleService(task, id, ts);
                    break;
                case 10001:
                    data.addBeginTSForHandlerThread(task, id, ts);
                    break;
                case 10002:
                    data.addBeginTSForThread(task, id, ts);
                    break;
                case 10003:
                    data.addBeginTSForAsyncTask(task, id, ts);
                    break;
            }
        } else if ("cmd_drive".equals(cmd)) {
            long ts = intent.getLongExtra("endts_cmd", 0L);
            // Uses the same type mapping as the feed branch, so the begin and end for one task and
            // id land in the same kind of record.
            switch (type) {
                case 10000:
                    data.addEndTSForSingleService(task, id, ts);
                    break;
                case 10001:
                    data.addEndTSForHandlerThread(task, id, ts);
                    break;
                case 10002:
                    data.addEndTSForThread(task, id, ts);
                    break;
                case 10003:
                    data.addEndTSForAsyncTask(task, id, ts);
                    break;
            }
        } else if ("cmd_update".equals(cmd)) {
            // Counter extras that are missing are passed as 0.
            data.updateItem(type, id,
                    intent.getIntExtra("poolsize_cmd", 0),
                    intent.getIntExtra("activepoolsize_cmd", 0),
                    intent.getLongExtra("activetasksize_cmd", 0L),
                    intent.getLongExtra("completetasksize_cmd", 0L));
        } else if ("cmd_sp".equals(cmd)) {
            // Only the id and the key and value extras are used. The type extra plays no part
            // here.
            data.addSPItem(id, intent.getStringExtra("sp_key_cmd"), intent.getStringExtra("sp_value_cmd"));
        } else if ("cmd_print".equals(cmd)) {
            // onStartCommand runs on the main thread, one command at a time, so print sees
            // everything recorded by earlier commands.
            print(data, type, id);
        }
    }

    /**
     * type 为 0 时打印所有分组，id 为空时打印分组里的所有条目
     */
    private void print(SNWatchDogData data, int type, String id) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, SNWatchDogData.Group> group : data.data.entrySet()) {
            // A nonzero type keeps only the group with that key. For example, type 10001 skips
            // groups 10000 and 10002.
            if (type != 0 && type != group.getKey()) {
                continue;
            }
            for (Map.Entry<String, Object> item : group.getValue().itemMap.entrySet()) {
                // A null id keeps every item; otherwise only the item with exactly that key is
                // kept.
                if (id != null && !id.equals(item.getKey())) {
                    continue;
                }
                // Each item starts a line with the group key, a space, the item key and a colon,
                // for example 10001 worker: pool=2 active=1 tasks=5 completed=4.
                builder.append(group.getKey()).append(' ').append(item.getKey()).append(": ");
                Object value = item.getValue();
                if (value instanceof SNWatchDogData.ThreadItem) {
                    SNWatchDogData.ThreadItem threadItem = (SNWatchDogData.ThreadItem) value;
                    builder.append("pool=").append(threadItem.poolSize)
                            .append(" active=").append(threadItem.activeSize)
                            .append(" tasks=").append(threadItem.taskSize)
                            .append(" completed=").append(threadItem.completeSize);
                    // Each recorded time goes on its own indented line as begin or end, then the
                    // hash, then the timestamp. Any type other than ITEM_TYPE_BEGINTS is written
                    // as end.
                    for (SNWatchDogData.Time time : threadItem.times) {
                        builder.append("\n    ").append(time.type == SNWatchDogData.Time.ITEM_TYPE_BEGINTS ? "begin " : "end ")
                                .append(time.hash).append(' ').append(time.ts);
                    }
                } else if (value instanceof SNWatchDogData.SPItem) {
                    // Shared-preference items list each key=value pair on an indented line. Values
                    // of any other kind print only the line prefix.
                    for (SNWatchDogData.SPDesc desc : ((SNWatchDogData.SPItem) value).spQueue) {
                        builder.append("\n    ").append(desc.key).append('=').append(desc.value);
                    }
                }
                builder.append('\n');
            }
        }
        // A failed write is logged, not thrown, so a print command does not end the service with
        // an exception.
        try {
            SNThreadPoolUtil.saveToWatchDogFile(builder.toString());
        } catch (Exception e) {
            SNThreadPoolLog.e("saveToWatchDogFile error", e);
        }
    }
}
