/*
 * Holds one buffered log record (time, level, type, tag, payload object and caller thread id) and
 * reuses instances through a static free list guarded by one lock, so frequent logging does not
 * allocate a new record each time. Callers take an entry with obtain, fill its public fields, and
 * give it back with recycle once it has been written.
 */
package com.sina.snlogman.slog;

class LogEntry {
    private static final byte[] sLock = new byte[0];

    /**
     * Head of the singly linked free list, chained through next and capped at MAX_POOL_SIZE
     * entries.
     */
    private static LogEntry sPool;
    private static int sPoolSize;
    private static final int MAX_POOL_SIZE = 100;
    private LogEntry next;

    public long timeStamp;
    public String level;
    public String type;
    public String tag;
    public Object logObj;
    public long tid;

    private LogEntry() {
        reset();
    }

    private void reset() {
        timeStamp = 0;
        level = LogLevel.INFO;
        type = LogType.DEBUG;
        tag = null;
        logObj = null;
        tid = 0L;
    }

    public static LogEntry obtain() {
        synchronized (sLock) {
            if (sPool != null) {
                LogEntry entry = sPool;
                sPool = entry.next;
                entry.next = null;
                sPoolSize--;
                return entry;
            }
        }

        // Allocation happens outside the lock, and only when the pool is empty.
        return new LogEntry();
    }

    public void recycle() {
        synchronized (sLock) {
            // Fields are reset before pooling so a reused entry never carries the previous
            // payload; with 100 entries already pooled, this one is left for the garbage
            // collector.
            reset();
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
