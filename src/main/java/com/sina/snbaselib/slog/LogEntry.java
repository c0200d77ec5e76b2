/*
 * Reusable log record kept in a locked free list: obtain pops a spare entry or allocates a new
 * one, and recycle resets the fields and pushes the entry back unless 100 are already pooled.
 */
package com.sina.snbaselib.slog;

class LogEntry {
    /**
     * Guards sPool, sPoolSize and every next link.
     */
    private static final byte[] sLock = new byte[0];

    public long timeStamp; //时间戳
    public String level; //日志等级，如info、warn等
    public String type;  //日志类型，如bug日志对应为DEBUG类型等
    public String tag;   //类名或者模块
    public Object logObj; //日志内容，可以是String、Map、JSONObject等
    /**
     * Id of the thread that logged; zero after reset.
     */
    public long tid;

    private static final int MAX_POOL_SIZE = 100;

    private static int sPoolSize;

    private static LogEntry sPool;

    /**
     * Link to the next free entry; null while the entry is in use.
     */
    private LogEntry next;

    private LogEntry() {
        reset();
    }

    private void reset() {
        timeStamp = 0;
        level = LogLevel.INFO;
        type = LogType.DEBUG;
        tag = null;
        logObj = null;
        tid = 0;
    }

    public static LogEntry obtain() {
        synchronized (sLock) {
            if (sPool != null) {
                LogEntry entry = sPool;
                sPool = sPool.next;
                entry.next = null;
                sPoolSize--;
                return entry;
            }
        }

        return new LogEntry();
    }

    public void recycle() {
        synchronized (sLock) {
            // Reset runs before the size check, so even an entry dropped at the cap holds no
            // content; callers must not touch an entry after recycle because obtain may hand it
            // out again.
            reset();
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
