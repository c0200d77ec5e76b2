/*
 * Contract of a named log sender: an init hook, sending one event or a list with or without an
 * upload listener, and a notice when the session becomes active or inactive.
 */
package com.sina.simasdk;

import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.List;

/**
 * 日志发送工具
 */
public interface ISNLogger {
    void init();

    void send(SNBaseEvent event, SIMAUploadTask.OnSIMAUploadListener listener);

    void send(List<SNBaseEvent> events);

    void send(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener);

    void onSessionChange(boolean isActive);

    String getName();
}
