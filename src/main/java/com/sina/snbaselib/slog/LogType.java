/*
 * Category names written into each record's type field; SOURCE retention only aids lint.
 */
package com.sina.snbaselib.slog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface LogType {
    String DEBUG = "DEBUG";
    String BIZ_SIMA = "BIZ_SIMA";
    String APM = "APM";
    String API = "API";
    String APACHE = "APACHE";
    String LIFECYCLE = "LIFECYCLE";
}
