/*
 * Immutable record of one ANR: the blocked thread's stack text and a description, both fixed in
 * the constructor.
 */
package com.calridex.agent.android.anr;

/**
 * 一次 ANR：卡住的线程栈和说明
 */
public class ANRData {
    private final String thread;
    private final String detail;

    public ANRData(String thread, String detail) {
        this.thread = thread;
        this.detail = detail;
    }

    public String getThread() {
        return thread;
    }

    public String getDetail() {
        return detail;
    }
}
