/*
 * Turns Looper message-log lines into watchdog events: a dispatch line becomes a feed and a finish
 * line becomes a drive, each with the parsed task text, this printer's ID and type 10001, the
 * handler-thread type in SNWatchDogData.
 */
package com.sina.snbaselib.threadpool.core.Looper;

import android.text.TextUtils;
import android.util.Printer;

import com.sina.snbaselib.watchdog.SNWatchDogManager;

public class SNPrinter implements Printer {
    private static final String startMsg = ">>>>> Dispatching to ";
    private static final String endMsg = "<<<<< Finished to ";
    /**
     * Stays at this default when the constructor gets a null or empty id.
     */
    private String ID = "DEFAULT_HANDLERTHREAD_ID";

    public SNPrinter(String id) {
        if (!TextUtils.isEmpty(id)) {
            this.ID = id;
        }
    }

    /*
    * The Looper logs ">>>>> Dispatching to <target>: <message>" before and
    * "<<<<< Finished to <target>" after each message it handles.
    */
    @Override
    public void println(String s) {
        // Taken before any parsing, so the reported time is as close as possible to the log call.
        long ts = System.currentTimeMillis();
        if (s.startsWith(startMsg)) {
            // A dispatch line without ':' is dropped; for ">>>>> Dispatching to H: m" the task
            // becomes "H".
            int index = s.indexOf(":");
            if (index < 0) {
                return;
            }
            String task = s.substring(0, index);
            task = task.replaceFirst(startMsg, "");
            SNWatchDogManager.getInstance().feedNow(task, 10001, ID, ts);
        } else if (s.startsWith(endMsg)) {
            String task = s.replaceFirst(endMsg, "");
            SNWatchDogManager.getInstance().driveNow(task, 10001, ID, ts);
        }

    }
}
