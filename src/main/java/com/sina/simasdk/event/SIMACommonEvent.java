/*
 * Provides a concrete event that also carries a "seid_v2" session attribute. When useCommonParams
 * is on, it further carries seq, servertime and the global common params. These are added by the
 * two-argument constructor and again whenever setCustomAttributes replaces the map, so replacing
 * the map does not lose them.
 */
package com.sina.simasdk.event;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.sima.SIMAClock;
import com.sina.snbaselib.sessionid.SessionIdManager;

import java.util.Map;

/**
 * description: 通用型事件
 */
public class SIMACommonEvent extends SIMABaseEvent<SIMACommonEvent> {
    /**
     * 0参构造函数是缺省构造函数
     */
    public SIMACommonEvent() {
    }

    public SIMACommonEvent(String eventName, String eventType) throws NullPointerException {
        super(eventName, eventType);
        addCommonAttrs();
    }

    @Override
    void updateAttributes(Map<String, Object> attributes) {
        super.updateAttributes(attributes);
        addCommonAttrs();
    }

    public void addCommonAttrs() {
        // This runs whether or not common params are enabled.
        customAttributes.put("seid_v2", SessionIdManager.get().getSessionId());
        if (SNLogGlobalPrams.getInstance().useCommonParams) {//加入公共参数
            customAttributes.putAttribute("seq", SNLogGlobalPrams.getInstance().getSeq());
            customAttributes.putAttribute("servertime", SIMAClock.calibrationTime());
            Map<String, Object> commonParams = SNLogGlobalPrams.getInstance().getCommonParams();
            if (commonParams != null) {
                // putAll runs last, so a common param with the same key overwrites seq, servertime
                // or an attribute the caller set.
                customAttributes.attributes.putAll(commonParams);
            }
        }

    }

    @Override
    protected SIMACommonEvent getModel() {
        // Returning this lets the base class setters chain with the SIMACommonEvent type.
        return SIMACommonEvent.this;
    }


}
