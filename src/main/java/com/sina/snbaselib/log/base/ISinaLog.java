/*
 * A log sink: SinaLog calls onLog with each message only while enable() returns true.
 */
package com.sina.snbaselib.log.base;

import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogMethodInfo;

public interface ISinaLog {

    boolean enable();

    void onLog(T logTag, SinaLogLevel logLevel, String text, Throwable throwable, SinaLogMethodInfo methodInfo);
}
