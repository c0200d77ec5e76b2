/*
 * Holds one analytics event: its name, its type, its descriptive fields and a map of custom
 * attributes. The setters return the subclass type T through getModel so that calls can be
 * chained. The two-argument constructor sets the name and type, rejecting null, and then stamps
 * the server time and copies the user, session, network, location and app version from
 * SNLogGlobalPrams. The no-argument constructor does neither, so customAttributes stays null until
 * initEventNameAndType runs. EventRecorder reads these getters to build the upload JSON.
 */
package com.sina.simasdk.event;

import android.text.TextUtils;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.sima.SIMAClock;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * T is the concrete subclass, so the chained setters return that type rather than the base type.
 */
public abstract class SIMABaseEvent<T extends SIMABaseEvent> extends SNBaseEvent {
    //自定义属性
    SNEventAttributes customAttributes;
    private String eventName;
    private String eventType;

    //渠道
    private String eventChannel = "";
    //受众帐号类型
    private String eventSrc = "";
    //主叫方法
    private String eventMethod = "";
    //被叫方法
    private String eventRef = "";
    //事件时间戳
    private long eventTimestamp = 0;
    private String suid;
    /**
     * Taken from the session id provider when it has one, otherwise from the shared global session
     * id.
     */
    private String ss_id;
    private String snet;//network type
    private String slbs;// 定位信息
    private String logid;
    private String ext;
    private String appVer;

    public SIMABaseEvent() {
    }

    /**
     * Throws NullPointerException if the name or type is null. The attribute map is created before
     * the global params are read.
     */
    public SIMABaseEvent(String evntName, String eventType) throws NullPointerException {
        initEventNameAndType(evntName, eventType);
        setGlobalParams();
    }

    protected abstract T getModel();

    /**
     * 初始化事件名称和事件类型
     *
     * @param eventName eventName
     * @param eventType eventType
     */
    public void initEventNameAndType(String eventName, String eventType) {
        // Each call creates a fresh map, so calling this again discards every attribute set
        // earlier.
        customAttributes = new SNEventAttributes();
        this.eventName = Objects.requireNonNull(eventName, "eventName should not be null");
        this.eventType = Objects.requireNonNull(eventType, "eventType should not be null");
    }

    /**
     * 以服务器时间更新事件时间戳
     */
    private void updateTimestamp() {
        // Uses SIMAClock's server time rather than the device clock. Only setGlobalParams calls
        // this.
        eventTimestamp = SIMAClock.getServerTime();
    }

    public long getTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(long timestamp) {
        this.eventTimestamp = timestamp;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventChannel() {
        return eventChannel;
    }

    /**
     * @param eventChannel setEventChannel
     * @return (T)this
     */
    public T setEventChannel(String eventChannel) {
        // A null argument keeps the previous value, whose default is the empty string, instead of
        // clearing it. The other chained setters follow the same rule.
        if (eventChannel != null) {
            this.eventChannel = eventChannel;
        }
        return getModel();
    }

    public String getEventSrc() {
        return eventSrc;
    }

    /**
     * @param eventSrc setEventSrc
     * @return (T)this
     */
    public T setEventSrc(String eventSrc) {
        if (eventSrc != null) {
            this.eventSrc = eventSrc;
        }
        return getModel();
    }

    public String getEventMethod() {
        return eventMethod;
    }

    /**
     * @param eventMethod setEventMethod
     * @return (T)this
     */
    public T setEventMethod(String eventMethod) {
        if (eventMethod != null) {
            this.eventMethod = eventMethod;
        }
        return getModel();
    }

    public String getEventRef() {
        return eventRef;
    }

    /**
     * @param eventRef setEventRef
     * @return (T)this
     */
    public T setEventRef(String eventRef) {
        if (eventRef != null) {
            this.eventRef = eventRef;
        }
        return getModel();
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getSs_id() {
        return ss_id;
    }

    public void setSs_id(String ss_id) {
        this.ss_id = ss_id;
    }

    public String getSnet() {
        return snet;
    }

    public void setSnet(String snet) {
        this.snet = snet;
    }

    public String getSlbs() {
        return slbs;
    }

    public void setSlbs(String slbs) {
        this.slbs = slbs;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getAppVer() {
        return appVer;
    }

    Map<String, Object> getCustomAttributes() {
        // Returns the event's own map object, so changes made through it affect the event.
        return customAttributes.attributes;
    }

    void updateAttributes(Map<String, Object> attributes) {
        // SIMACommonEvent overrides this to add its common attributes again after the map is
        // swapped.
        customAttributes.attributes = attributes;
    }

    /**
     * Replace the custom attributes with the given map (a null key is removed)
     *
     * @param attributes attributes
     * @return SIMABaseEvent
     */
    public T setCustomAttributes(Map<String, Object> attributes) {
        // A null map changes nothing. Otherwise the caller's map has its null key removed and is
        // stored by reference, so later edits by the caller show up in the event.
        if (attributes != null) {
            attributes.remove(null);
            updateAttributes(attributes);
        }

        return getModel();
    }

    /**
     * 添加键值对
     *
     * @param key   attribute key
     * @param value attribute value
     */
    public T setCustomAttribute(String key, Object value) {
        customAttributes.put(key, value);
        return getModel();
    }

    public JSONObject getCustomAttribute() {
        return customAttributes.toJson();
    }

    @Override
    public String eventId() {
        return logid;
    }

    @Override
    public String toString() {
        return "SIMABaseEvent{" +
            "customAttributes=" + customAttributes +
            ", eventName='" + eventName + '\'' +
            ", eventType='" + eventType + '\'' +
            ", eventChannel='" + eventChannel + '\'' +
            ", eventSrc='" + eventSrc + '\'' +
            ", eventMethod='" + eventMethod + '\'' +
            ", eventRef='" + eventRef + '\'' +
            ", eventTimestamp=" + eventTimestamp +
            ", suid='" + suid + '\'' +
            ", ss_id='" + ss_id + '\'' +
            ", snet='" + snet + '\'' +
            ", slbs='" + slbs + '\'' +
            ", logid='" + logid + '\'' +
            ", ext='" + ext + '\'' +
            '}';
    }

    public void setGlobalParams() {
        // The session id is chosen in order: the provider's id first; if that is missing or empty,
        // the global sessionId. The global value is filled once from SNSessionMonitor so that
        // later events reuse it. For example, with no provider and an empty global id, the
        // monitor's id is stored both globally and on this event.
        updateTimestamp();
        SNLogGlobalPrams globalPrams = SNLogGlobalPrams.getInstance();
        this.suid = globalPrams.uid;
        if (globalPrams.sessionIdProvider != null) {
            this.ss_id = globalPrams.sessionIdProvider.getSeId();
        }
        // If there is no provider, an ss_id already set on this event is kept.
        if (TextUtils.isEmpty(ss_id)) {
            if (TextUtils.isEmpty(globalPrams.sessionId)) {
                globalPrams.sessionId = SNSessionMonitor.getInstance().getSessionId();
            }
            this.ss_id = globalPrams.sessionId;
        }
        this.snet = globalPrams.getNeType();
        this.slbs = globalPrams.lbs;
        this.appVer = globalPrams.appver;
    }

    public void updateUid() {
        // Refreshes only suid from the current global uid. All other copied fields keep their
        // values.
        suid = SNLogGlobalPrams.getInstance().uid;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }
}
