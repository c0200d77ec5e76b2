/*
 * Defines the single-letter severity codes written into each record, and through StringDef lets
 * lint restrict annotated String parameters to these values.
 */
package com.sina.snlogman.slog;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARNING, LogLevel.ERROR, LogLevel.FATAL})
@Retention(RetentionPolicy.SOURCE)
public @interface LogLevel {
    String DEBUG = "D";
    String INFO = "I";
    String WARNING = "W";
    String ERROR = "E";
    String FATAL = "F";
}
