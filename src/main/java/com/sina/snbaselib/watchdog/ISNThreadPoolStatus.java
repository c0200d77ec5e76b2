/*
 * Contract for reporting drive and feed events by id and type.
 */
package com.sina.snbaselib.watchdog;

public interface ISNThreadPoolStatus {
    public void drive(String id, long type);
    public void feed(String id, long type);
}
