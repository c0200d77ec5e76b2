/*
 * Lists the category names a record can carry; StringDef with source retention lets lint flag
 * String arguments outside this set at no runtime cost.
 */
package com.sina.snlogman.slog;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({LogType.DEBUG, LogType.APM, LogType.LIFECYCLE, LogType.BIZ_SIMA, LogType.API, LogType.APACHE})
@Retention(RetentionPolicy.SOURCE)
public @interface LogType {
    //普通日志
    String DEBUG = "DEBUG";

    //应用性能监控日志
    String APM = "APM";

    //生命周期日志
    String LIFECYCLE = "LIFECYCLE";

    //业务日志
    String BIZ_SIMA = "BIZ_SIMA";

    //API日志
    String API = "API";

    //Apache日志
    String APACHE = "APACHE";
}
