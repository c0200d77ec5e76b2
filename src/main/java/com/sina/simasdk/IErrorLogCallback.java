/*
 * Callbacks to the host app: onDeleteLogReport receives an event time and the log fields, and
 * onErrorLogReport receives an extra string and the error fields.
 */
package com.sina.simasdk;

import java.util.Map;

/**
 * 异常日志回调：日志被删除或上传出错时通知业务方
 */
public interface IErrorLogCallback {
    void onDeleteLogReport(String eventTime, Map<String, Object> logMap);

    void onErrorLogReport(String ext, Map<String, String> errMap);
}
