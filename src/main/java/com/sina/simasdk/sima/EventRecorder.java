/*
 * Turns events into a JSON array string for upload. Each event becomes an object with short keys
 * (et, ek, method, and so on) and its custom attributes under "attribute", and each object is also
 * written to Slog. addEvent wraps a single event in a list and uses the same path.
 */
package com.sina.simasdk.sima;

import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snlogman.slog.Slog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 将event转换为上报用的JSON
 */
public class EventRecorder {

    public static String addEvent(SIMABaseEvent event) {
        if (event == null) return null;
        List<SIMABaseEvent> list = new ArrayList<>();
        list.add(event);
        return addEvents(list);
    }

    public static String addEvents(List<SIMABaseEvent> events) {
        // A null or empty list returns null, which SIMALogger treats as a failure.
        if (events == null || events.size() <= 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        JSONObject obj;
        int len = events.size();

        // An event that throws while being converted, including a null element, is logged and
        // skipped. The result can therefore hold fewer objects than the input, down to "[]".
        for (int i = 0; i < len; i++) {
            SIMABaseEvent event = events.get(i);
            obj = new JSONObject();
            try {
                obj.put("et", event.getEventType());
                obj.put("ek", event.getEventName());
                obj.put("method", event.getEventMethod());
                obj.put("channel", event.getEventChannel());
                obj.put("src", event.getEventSrc());
                obj.put("ref", event.getEventRef());
                obj.put("timestamp", event.getTimestamp());
                obj.put("suid", event.getSuid());
                obj.put("ss_id", event.getSs_id());
                obj.put("snet", event.getSnet());
                obj.put("slbs", event.getSlbs());

                JSONObject attrs = event.getCustomAttribute();
                obj.put("attribute", attrs);

                array.put(obj);
                // The object is logged only after it has been added to the array.
                SlogHelper.log(obj);
            } catch (Exception e) {
                SinaLog.e("SIMA_SDK_LOG", e, "addEvents :");
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    static class SlogHelper {
        public static void log(JSONObject obj) {
            if (obj == null) return;
            // The type is matched against "APM" in any letter case and decides the Slog tag; all
            // other types go under BIZ_SIMA, with the event name passed alongside.
            if ("APM".equalsIgnoreCase(obj.optString("et"))) {
                Slog.i("APM", obj.optString("ek"), obj);
            } else {
                Slog.i("BIZ_SIMA", obj.optString("ek"), obj);
            }
        }
    }
}
