/*
 * Implementers supply their log tag through this single method.
 */
package com.sina.snbaselib.log.base;

/**
 * 日志TAG
 */
public interface T {
    String tag();
}
