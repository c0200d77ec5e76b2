/*
 * Log levels in declaration order, ending with crash and wtf.
 */
package com.sina.snbaselib.log.utils;

/**
 * 日志级别
 */
public enum SinaLogLevel {
    v, d, i, w, e, crash, wtf
}
