/*
 * Owns the app's single SIMA logging setup and sends custom events through the SDK. The holder
 * class builds the instance on the first get(), and that constructor registers a SimaConfigHelper
 * with SNLogManager.initConfig. As a result, get().init(context) has always registered the config
 * before initLogManager runs. Each SDK call is wrapped in a catch that drops the exception.
 */
package com.sina.heimao.simalog;

import android.content.Context;

import com.sina.heimao.WXApplication;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.cache.db.DBExceptionHandler;
import com.sina.simasdk.event.SIMACommonEvent;

import java.util.Map;

public class SimaStatisticManager {

    private SimaConfigHelper mSimaConfigHelper;

    /**
     * The class loader runs this initialiser once, on first access to the holder, even when
     * several threads call get().
     */
    private static class SimaStatisticManagerHolder {
        private static final SimaStatisticManager sInstance = new SimaStatisticManager();
    }

    public static SimaStatisticManager get() {
        return SimaStatisticManagerHolder.sInstance;
    }

    private SimaStatisticManager() {
        mSimaConfigHelper = new SimaConfigHelper();
        SNLogManager.initConfig(WXApplication.getAppContext(), mSimaConfigHelper);
    }

    public void init(Context context) {
        try {
            DBExceptionHandler.setIsEnable(true);
            SNLogManager.initLogManager(context);

        } catch (Exception e) {
            //ignore
        }
    }

    public void sendSimaCustomEvent(String type, String oid, String action, String tInfo, String key, String value) {
        try {

            // Each event carries source "heimaoand", an empty channel and one custom attribute,
            // and a failure while building or sending it is dropped.
            SIMACommonEvent event = new SIMACommonEvent(type, oid);
            event.setEventMethod(action)
                    .setEventSrc("heimaoand")
                    .setEventChannel("");
            event.setCustomAttribute(key, value);
            event.sendtoAll();
        } catch (Exception e) {
            //sima sdk异常
        }
    }

    /**
     * @param type:动作触发类型
     * @param oid:对象标识
     * @param action:动作标识
     * @param tInfo:埋点附加信息
     * @param mulValue:参数集合
     */
    public void sendSimaMulEvent(String type, String oid, String action, String tInfo, Map mulValue) {
        try {

            // Built like the single-attribute event, but the whole map is attached as the event's
            // custom attributes.
            SIMACommonEvent event = new SIMACommonEvent(type, oid);
            event.setEventMethod(action)
                    .setEventSrc("heimaoand")
                    .setEventChannel("");
            event.setCustomAttributes(mulValue);
            event.sendtoAll();
        } catch (Exception e) {
            //sima sdk异常
        }
    }
}
