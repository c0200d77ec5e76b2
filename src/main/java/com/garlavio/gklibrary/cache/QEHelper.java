/*
 * Tracks QE entries the same way GKHelper tracks GK entries, and also records exposure. Entries
 * live as JSON in GKCache, in mQeCache and with per-id listeners from GKConfig. Launch replays and
 * server refreshes go through notifyQECache to notifyQeSingleChange, which fills the cache, calls
 * the listener and records exposure. mQeExposure collects a clone of each entry read through
 * getQEDataById or delivered to a listener that wants exposure. Every recorded change passes a
 * copy of the whole collection to the registered QEExposureListener.
 */
package com.garlavio.gklibrary.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sina.snbaselib.GsonUtil;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.base.IQEListener;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.core.GKConfig;
import com.garlavio.gklibrary.util.MapUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QEHelper {

    private volatile static QEHelper sInstance;
    private Map<String, IQEListener> mQeListenerMap;
    private QEExposureListener mQeExposureListener;
    /**
     * Read by getQEDataById without locking while notifications write to it.
     */
    private Map<String, QEItemBean.HitRes> mQeCache = new ConcurrentHashMap<>();
    /**
     * Maps id to the last exposed entry; an empty HitRes stands for an id that was read while
     * absent, or removed after being exposed.
     */
    private ConcurrentHashMap<String, QEItemBean.HitRes> mQeExposure = new ConcurrentHashMap<>();

    public static QEHelper getInstance() {
        if (sInstance == null) {
            synchronized (QEHelper.class) {
                if (sInstance == null) {
                    sInstance = new QEHelper();
                }
            }
        }
        return sInstance;
    }

    private QEHelper() {

    }

    public void init(GKConfig gkConfig) {
        Objects.requireNonNull(gkConfig, "QEHelper init config can not be null !!!");
        mQeListenerMap = gkConfig.getQeListenerMap();
        // Replays the stored data from the previous run before any server response, filling
        // mQeCache and recording exposure for delivered entries.
        triggerFullQECache(QETriggerType.TRIGGER_INIT_QE, null);
    }

    /**
     * Null when nothing is stored or the JSON fails to parse; a parse failure is only logged.
     */
    private Map<String, QEItemBean.HitRes> getFromQECache() {
        String qeData = GKCache.getQEData();
        if (TextUtils.isEmpty(qeData)) {
            return null;
        }
        Map<String, QEItemBean.HitRes> map = null;
        TypeToken<Map<String, QEItemBean.HitRes>> mapTypeToken =
                new TypeToken<Map<String, QEItemBean.HitRes>>() {
                };
        try {
            map = GsonUtil.parse(qeData, mapTypeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "QEHelper::getFromQECache");
        }
        return map;
    }

    /**
     * INIT and HOT_LAUNCH read the stored JSON and ignore fullMap; API uses fullMap and does
     * nothing when it is empty.
     */
    public void triggerFullQECache(@QETriggerType int type, Map<String, QEItemBean.HitRes> fullMap) {
        switch (type) {
            case QETriggerType.TRIGGER_INIT_QE:
            case QETriggerType.TRIGGER_BY_HOT_LAUNCH_QE:
                Map<String, QEItemBean.HitRes> qeItemBeanMap = getFromQECache();
                if (qeItemBeanMap != null && !qeItemBeanMap.isEmpty()) {
                    notifyQECache(type, qeItemBeanMap);
                }
                break;
            case QETriggerType.TRIGGER_BY_API_QE:
                if (fullMap == null || fullMap.isEmpty()) {
                    return;
                }
                notifyQECache(type, fullMap);
        }
    }

    public void notifyQECache(@QETriggerType int type, Map<String, QEItemBean.HitRes> qeDataMap) {
        if (qeDataMap == null || qeDataMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, QEItemBean.HitRes>> entrySet = qeDataMap.entrySet();
        for (Map.Entry<String, QEItemBean.HitRes> entry : entrySet) {
            if (entry == null) {
                continue;
            }
            String id = entry.getKey();
            QEItemBean.HitRes hitRes = entry.getValue();
            // Entries without hitresp or sysconf are skipped and never reach mQeCache, a listener
            // or the exposure map.
            if (hitRes == null || hitRes.hitresp == null || hitRes.sysconf == null) {
                continue;
            }
            String launch = hitRes.sysconf.get("launch");
            // Example: launch "2" is delivered on INIT and HOT_LAUNCH only; "0" on all three
            // triggers; any other value or a missing key only on INIT.
            switch (type) {
                case QETriggerType.TRIGGER_INIT_QE:
                    notifyQeSingleChange(id, hitRes);
                    break;
                case QETriggerType.TRIGGER_BY_HOT_LAUNCH_QE:
                    if ("2".equals(launch) || "0".equals(launch)) {
                        notifyQeSingleChange(id, hitRes);
                    }
                    break;
                case QETriggerType.TRIGGER_BY_API_QE:
                    if ("0".equals(launch)) {
                        notifyQeSingleChange(id, hitRes);
                    }
                    break;
            }
        }
    }

    /**
     * An empty or null map is stored as "{}", because GKCache drops empty strings; the id list is
     * written only for a non-empty map with the flag set.
     */
    public void updateQECache(Map<String, QEItemBean.HitRes> fullMap, boolean needInitIdsData) {
        if (MapUtil.isMapEmpty(fullMap)) {
            GKCache.saveQEData("{}");
            return;
        }
        if (needInitIdsData) {
            String qeIdsJsonStr = GsonUtil.toString(fullMap.keySet());
            GKCache.saveQEIds(qeIdsJsonStr);
        }
        String qeFullJsonStr = GsonUtil.toString(fullMap);
        GKCache.saveQEData(qeFullJsonStr);
    }

    public void notifyQeSingleChange(String id, QEItemBean.HitRes cache) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (cache != null) {
            mQeCache.put(id, cache);
        }
        // A removed id that was already exposed gets an empty exposure entry. This runs before the
        // listener check, so it also happens when no listener is registered.
        if (isQEUsedDelete(id, cache)) {
            updateExposureData(null, id, null);
        }
        if (isQeListenerMapEmpty()) {
            return;
        }
        IQEListener qeListener = mQeListenerMap.get(id);
        if (qeListener == null) {
            return;
        }
        // A listener that throws is logged, and the delivered entry is still recorded as exposed
        // below.
        try {
            qeListener.onQeDataChange(id, cache);
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "QEHelper::notifyQeSingleChange");
        }
        // Only delivered entries are recorded here, and updateExposureData skips them when this
        // listener's isNeedExposure returns false.
        if (cache != null) {
            updateExposureData(qeListener, id, cache);
        }
    }

    private boolean isQeListenerMapEmpty() {
        return mQeListenerMap == null || mQeListenerMap.isEmpty();
    }

    private boolean isQEUsedDelete(String id, QEItemBean.HitRes cache) {
        // True only for a removal (null cache) of an id that already appears in the exposure map.
        return mQeExposure.containsKey(id) && cache == null;
    }

    public void handleAll(Map<String, QEItemBean.HitRes> qeMap) {
        if (qeMap == null || qeMap.isEmpty()) {
            return;
        }
        Map<String, QEItemBean.HitRes> formQeMap = getFromQECache();
        // Nothing is stored yet, so there are no vanished ids; the new map is only saved and
        // announced.
        if (formQeMap == null || formQeMap.isEmpty()) {
            updateQECache(qeMap, false);
            notifyQECache(QETriggerType.TRIGGER_BY_API_QE, qeMap);
        } else {
            Set<String> oldIdSet = formQeMap.keySet();
            for (String id : oldIdSet) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // Ids stored before but missing from the new full set are removed and announced
                // with null.
                if (!qeMap.keySet()
                        .contains(id)) {
                    mQeCache.remove(id);
                    notifyQeSingleChange(id, null);
                }
            }
            updateQECache(qeMap, false);
            // The whole map is stored, but only entries whose launch is "0" are delivered and put
            // into mQeCache.
            notifyQECache(QETriggerType.TRIGGER_BY_API_QE, qeMap);
        }
    }

    /**
     * Each read is recorded as an exposure, even for a missing id. Example: reading unknown id "x"
     * stores an empty HitRes under x and sends the exposure listener a snapshot that includes x.
     */
    public QEItemBean.HitRes getQEDataById(String id) {
        QEItemBean.HitRes cache = mQeCache.get(id);
        updateExposureData(null, id, cache);
        return cache;
    }

    /**
     * If nothing is stored, this returns without clearing mQeCache. Otherwise it announces null
     * for each stored id, which also resets exposed ones, then clears memory and stores "{}".
     */
    public void deleteAll() {
        Map<String, QEItemBean.HitRes> formQeMap = getFromQECache();
        if (formQeMap == null || formQeMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, QEItemBean.HitRes>> it = formQeMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, QEItemBean.HitRes> next = it.next();
            String id = next.getKey();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            notifyQeSingleChange(id, null);
        }
        mQeCache.clear();
        updateQECache(null, true);
    }

    /**
     * Example: reqIds {a,b} and serverMap {a}. a is merged into storage; b is removed from memory
     * and storage and announced with null; then a is delivered if its launch is "0". A null
     * serverMap announces only the removals.
     */
    public void handlePart(Set<String> reqIds, Map<String, QEItemBean.HitRes> serverMap) {
        if (reqIds == null || reqIds.isEmpty()) {
            return;
        }
        Map<String, QEItemBean.HitRes> formQeMap = getFromQECache();
        if (formQeMap == null) {
            formQeMap = new HashMap<>();
        }
        Set<String> idNeedDelete = new HashSet<>(reqIds);
        if (serverMap != null) {
            idNeedDelete.removeAll(serverMap.keySet());
            formQeMap.putAll(serverMap);
        }
        for (String id : idNeedDelete) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            mQeCache.remove(id);
            formQeMap.remove(id);
            notifyQeSingleChange(id, null);
        }
        updateQECache(formQeMap, false);
        notifyQECache(QETriggerType.TRIGGER_BY_API_QE, serverMap);
    }

    /**
     * A null listener means the entry is always recorded; with a listener, it is recorded only
     * when the listener asks for exposure.
     */
    private void updateExposureData(IQEListener qeListener, String id, QEItemBean.HitRes cache) {
        if (qeListener != null && !qeListener.isNeedExposure()) {
            return;
        }
        try {
            // ConcurrentHashMap rejects null values, so an empty HitRes stands in for null. The
            // clone keeps later field changes on the cached object from altering the recorded
            // entry, though its inner maps stay shared.
            mQeExposure.put(id, cache == null ? new QEItemBean.HitRes() : cache.clone());
            // The listener gets a HashMap copy, so later puts to mQeExposure don't change the map
            // it holds.
            HashMap<String, QEItemBean.HitRes> stringHitResHashMap = new HashMap<>(mQeExposure);
            if (mQeExposureListener != null) {
                try {
                    mQeExposureListener.onDataExposure(stringHitResHashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    SinaLog.e(e, "QEHelper::updateExposureData");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "QEHelper::updateExposureData2");
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QETriggerType {
        /**
         * 触发类型，冷启动时从本地数据中触发（仅传入参数为null）
         */
        int TRIGGER_INIT_QE = 1;
        /**
         * 触发类型，热启动时触发（仅针对需要热启动触发的字段）
         */
        int TRIGGER_BY_HOT_LAUNCH_QE = 2;
        /**
         * 触发类型，API触发（触发可以选择全量触发以及更新指定的字段点）
         */
        int TRIGGER_BY_API_QE = 3;
    }

    /**
     * Can be set at any time; exposures recorded earlier stay in mQeExposure and appear in the
     * next snapshot.
     */
    public void setQeExposureListener(QEExposureListener qeExposureListener) {
        this.mQeExposureListener = qeExposureListener;
    }

    /**
     * Receives the full exposure snapshot each time, not only the id that changed.
     */
    public interface QEExposureListener {
        void onDataExposure(Map<String, QEItemBean.HitRes> dataMap);
    }
}
