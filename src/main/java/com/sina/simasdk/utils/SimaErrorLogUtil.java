/*
 * Reports a batch of events to the error-log callback held by SNLogGlobalPrams. The batch is one
 * the server refused with status 413. The method builds a string map with fixed type and code
 * entries, the event count and a comma-joined list of event names. It then passes the map to the
 * callback under the name uploadBigErrorEvent.
 */
package com.sina.simasdk.utils;

import com.sina.simasdk.IErrorLogCallback;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimaErrorLogUtil {

    /**
     * 服务端以 413 拒收的日志包：通过 IErrorLogCallback 上报事件数和事件名
     */
    public static void uploadBigErrorEvent(List<SNBaseEvent> events) {
        IErrorLogCallback callback = SNLogGlobalPrams.getInstance().getErrorLogCallback();
        // Nothing is reported when no callback is registered or when the list is null or empty.
        if (callback == null || events == null || events.isEmpty()) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (SNBaseEvent event : events) {
            // Only SIMABaseEvent entries add a name, but every entry counts. For three events
            // where one is not a SIMABaseEvent, count is 3 and events holds two names.
            if (event instanceof SIMABaseEvent) {
                // A comma goes before every name except the first, giving for example a,b.
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(((SIMABaseEvent) event).getEventName());
            }
        }
        Map<String, String> errMap = new HashMap<>();
        errMap.put("type", "bigLog");
        errMap.put("code", "413");
        errMap.put("count", String.valueOf(events.size()));
        errMap.put("events", names.toString());
        // An exception from the callback is caught and printed, so a faulty callback does not
        // reach the caller.
        try {
            callback.onErrorLogReport("uploadBigErrorEvent", errMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
