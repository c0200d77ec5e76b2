/*
 * Single-letter level codes written into each log record's level field.
 */
package com.sina.snbaselib.slog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface LogLevel {
    String DEBUG = "D";
    String INFO = "I";
    String WARNING = "W";
    String ERROR = "E";
    String FATAL = "F";
}
