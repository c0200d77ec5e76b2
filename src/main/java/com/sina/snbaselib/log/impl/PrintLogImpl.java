/*
 * Writes each SinaLog message to the Android system log, mapping its level to the matching
 * android.util.Log call, with tag and text formatted by SinaLogUtils. It is active only while
 * Constants.IS_PRINTLOG_SWITCHON is true, and that flag is read afresh for every message.
 */
package com.sina.snbaselib.log.impl;

import android.util.Log;

import com.sina.snbaselib.base.Constants;
import com.sina.snbaselib.log.base.ISinaLog;
import com.sina.snbaselib.log.base.T;
import com.sina.snbaselib.log.utils.SinaLogLevel;
import com.sina.snbaselib.log.utils.SinaLogMethodInfo;
import com.sina.snbaselib.log.utils.SinaLogUtils;

public class PrintLogImpl implements ISinaLog {
    @Override
    public boolean enable() {
        return Constants.IS_PRINTLOG_SWITCHON;
    }

    @Override
    public void onLog(T tag, SinaLogLevel level, String text, Throwable throwable, SinaLogMethodInfo methodInfo) {
        // A null level would make this enum switch throw NullPointerException, which SinaLog.log
        // catches like any other Exception.
        switch (level) {
            case v:
                // android.util.Log accepts a null throwable and then adds no stack trace.
                Log.v(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            case d:
                Log.d(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            case i:
                Log.i(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            case w:
                Log.w(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            case e:
                Log.e(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            // crash and wtf are written with Log.e at the same priority as e; android.util.Log.wtf
            // is not used for either.
            case crash:
                Log.e(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
            case wtf:
                Log.e(SinaLogUtils.parseTAG(tag), SinaLogUtils.parseContent(text, methodInfo), throwable);
                break;
        }
    }
}
