/*
 * Keeps GK entries in step across three places: a JSON copy in GKCache, an in-memory map read by
 * getGKDataById, and per-id listeners taken from GKConfig. Cold and hot launches replay the stored
 * JSON. Server results go through handleAll, which replaces the whole set, or handlePart, which
 * merges the requested ids. Both drop ids that vanished, rewrite the JSON and then notify.
 * notifyGkSingleChange is the one place that fills the memory map and calls a listener, and a null
 * entry there means removal.
 */
package com.garlavio.gklibrary.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sina.snbaselib.GsonUtil;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.base.IGKListener;
import com.garlavio.gklibrary.bean.GkItemBean;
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

public class GKHelper {

    private volatile static GKHelper sInstance;
    /**
     * Set by init; until then notifyGkSingleChange still fills the memory map but calls no
     * listener.
     */
    private Map<String, IGKListener> mGkListenerMap;
    /**
     * Concurrent map, so getGKDataById can read it without locking while notifications write to
     * it.
     */
    private final Map<String, GkItemBean.HitRes> mGKCache = new ConcurrentHashMap<>();

    public static GKHelper getInstance() {
        if (sInstance == null) {
            synchronized (GKHelper.class) {
                if (sInstance == null) {
                    sInstance = new GKHelper();
                }
            }
        }
        return sInstance;
    }

    private GKHelper() {

    }

    public void init(GKConfig gkConfig) {
        Objects.requireNonNull(gkConfig, "GkHelper init config can not be null !!!");
        mGkListenerMap = gkConfig.getGkListenerMap();
        // Replays everything stored by the previous run, so listeners and the memory map are
        // filled before any server response arrives.
        triggerFullGKCache(GKTriggerType.TRIGGER_INIT_GK, null);
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse; a parse failure is logged,
     * not thrown.
     */
    private Map<String, GkItemBean.HitRes> getFromGKCache() {
        String gkData = GKCache.getGKData();
        if (TextUtils.isEmpty(gkData)) {
            return null;
        }
        Map<String, GkItemBean.HitRes> map = null;
        TypeToken<Map<String, GkItemBean.HitRes>> mapTypeToken =
                new TypeToken<Map<String, GkItemBean.HitRes>>() {
                };
        try {
            map = GsonUtil.parse(gkData, mapTypeToken.getType());
        } catch (Exception e) {
            SinaLog.e(e, "GKHelper::getFromGKCache");
            e.printStackTrace();
        }
        return map;
    }

    /**
     * INIT and HOT_LAUNCH ignore fullMap and read the stored JSON; API uses fullMap and does
     * nothing when it is empty.
     */
    public void triggerFullGKCache(@GKTriggerType int type, Map<String, GkItemBean.HitRes> fullMap) {
        switch (type) {
            case GKTriggerType.TRIGGER_INIT_GK:
            case GKTriggerType.TRIGGER_BY_HOT_LAUNCH_GK:
                Map<String, GkItemBean.HitRes> gkDataMap = getFromGKCache();
                if (gkDataMap != null && !gkDataMap.isEmpty()) {
                    notifyGKCache(type, gkDataMap);
                }
                break;
            case GKTriggerType.TRIGGER_BY_API_GK:
                if (fullMap == null || fullMap.isEmpty()) {
                    return;
                }
                notifyGKCache(type, fullMap);
                break;
        }
    }

    /**
     * synchronized so replays from init, hot launch and API refreshes don't interleave their
     * listener calls.
     */
    public synchronized void notifyGKCache(@GKTriggerType int type, Map<String, GkItemBean.HitRes> gkDataMap) {
        if (gkDataMap == null || gkDataMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, GkItemBean.HitRes>> entrySet = gkDataMap.entrySet();
        for (Map.Entry<String, GkItemBean.HitRes> entry : entrySet) {
            if (entry == null) {
                continue;
            }
            String id = entry.getKey();
            GkItemBean.HitRes hitRes = entry.getValue();
            // Entries without a response or its sysconf are skipped, so they never reach the
            // memory map or a listener.
            if (hitRes == null || hitRes.response == null || hitRes.response.sysconf == null) {
                continue;
            }
            String launch = hitRes.response.sysconf.get("launch");
            // Example: launch "2" is delivered on INIT and HOT_LAUNCH but not on API; launch "0"
            // is delivered on all three; any other value or a missing key is delivered only on
            // INIT.
            switch (type) {
                case GKTriggerType.TRIGGER_INIT_GK:
                    notifyGkSingleChange(id, hitRes);
                    break;
                case GKTriggerType.TRIGGER_BY_HOT_LAUNCH_GK:
                    if ("2".equals(launch) || "0".equals(launch)) {
                        notifyGkSingleChange(id, hitRes);
                    }
                    break;
                case GKTriggerType.TRIGGER_BY_API_GK:
                    if ("0".equals(launch)) {
                        notifyGkSingleChange(id, hitRes);
                    }
                    break;
            }
        }
    }

    /**
     * An empty or null map is stored as "{}", because GKCache ignores empty strings. The flag is
     * checked only after that early return, so the id list is rewritten only for a non-empty map.
     */
    public void updateGKCache(Map<String, GkItemBean.HitRes> fullMap, boolean needInitIdsData) {
        if (MapUtil.isMapEmpty(fullMap)) {
            GKCache.saveGKData("{}");
            return;
        }
        if (needInitIdsData) {
            String gkIdsJsonStr = GsonUtil.toString(fullMap.keySet());
            GKCache.saveGKIds(gkIdsJsonStr);
        }
        String gkFullJsonStr = GsonUtil.toString(fullMap);
        GKCache.saveGKData(gkFullJsonStr);
    }

    public void notifyGkSingleChange(String id, GkItemBean.HitRes cache) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // A null cache signals removal. The memory entry is removed by the callers themselves, and
        // the listener receives null.
        if (cache != null) {
            mGKCache.put(id, cache);
        }
        Map<String, IGKListener> listenerMap = mGkListenerMap;
        if (listenerMap == null || listenerMap.isEmpty()) {
            return;
        }
        IGKListener gkListener = listenerMap.get(id);
        if (gkListener == null) {
            return;
        }
        // A listener that throws is logged, so the caller's loop goes on to the remaining ids.
        try {
            gkListener.onGkDataChange(id, cache);
        } catch (Exception e) {
            SinaLog.e(e, "GKHelper::notifyGkSingleChange");
            e.printStackTrace();
        }
    }

    public void handleAll(Map<String, GkItemBean.HitRes> gkMap) {
        if (gkMap == null || gkMap.isEmpty()) {
            return;
        }
        Map<String, GkItemBean.HitRes> formGkMap = getFromGKCache();
        // Nothing is stored yet, so no old id can have vanished; the new map is only saved and
        // announced.
        if (formGkMap == null || formGkMap.isEmpty()) {
            updateGKCache(gkMap, false);
            notifyGKCache(GKTriggerType.TRIGGER_BY_API_GK, gkMap);
        } else {
            Set<String> oldIdSet = formGkMap.keySet();
            for (String id : oldIdSet) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // Ids stored before but missing from the new full set are removed from memory and
                // announced with null.
                if (!gkMap.keySet()
                        .contains(id)) {
                    mGKCache.remove(id);
                    notifyGkSingleChange(id, null);
                }
            }
            updateGKCache(gkMap, false);
            // The whole map is written first, but the API trigger only delivers entries whose
            // launch is "0". Other entries are therefore stored without reaching the memory map.
            notifyGKCache(GKTriggerType.TRIGGER_BY_API_GK, gkMap);
        }
    }

    public GkItemBean.HitRes getGKDataById(String id) {
        return mGKCache.get(id);
    }

    /**
     * If nothing is stored, this returns without touching the memory map. Otherwise it announces
     * null for every stored id, then clears memory and stores "{}".
     */
    public void deleteAll() {
        Map<String, GkItemBean.HitRes> formGkMap = getFromGKCache();
        if (formGkMap == null || formGkMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, GkItemBean.HitRes>> it = formGkMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, GkItemBean.HitRes> next = it.next();
            String id = next.getKey();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            notifyGkSingleChange(id, null);
        }
        mGKCache.clear();
        updateGKCache(null, true);
    }

    /**
     * Example: reqIds {a,b,c} and serverMap {a}. a is merged into the stored map; b and c are
     * removed from memory and storage and announced with null; then a is delivered if its launch
     * is "0".
     */
    public void handlePart(Set<String> reqIds, Map<String, GkItemBean.HitRes> serverMap) {
        if (reqIds == null || reqIds.isEmpty()) {
            return;
        }
        Map<String, GkItemBean.HitRes> form = getFromGKCache();
        if (form == null) {
            form = new HashMap<>();
        }
        Set<String> idNeedDelete = new HashSet<>(reqIds);
        if (serverMap != null) {
            idNeedDelete.removeAll(serverMap.keySet());
            form.putAll(serverMap);
        }
        for (String id : idNeedDelete) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            mGKCache.remove(id);
            form.remove(id);
            notifyGkSingleChange(id, null);
        }
        updateGKCache(form, false);
        // With a null serverMap this call returns at once, so only the removals are announced.
        notifyGKCache(GKTriggerType.TRIGGER_BY_API_GK, serverMap);
    }

    /**
     * A plain source-level annotation: it documents the allowed trigger values, but the compiler
     * does not restrict the int arguments to them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GKTriggerType {
        /**
         * 触发类型，冷启动时从本地数据中触发（仅传入参数为null）
         */
        int TRIGGER_INIT_GK = 1;
        /**
         * 触发类型，热启动时触发（仅针对需要热启动触发的字段）
         */
        int TRIGGER_BY_HOT_LAUNCH_GK = 2;
        /**
         * 触发类型，API触发（触发可以选择全量触发以及更新指定的字段点）
         */
        int TRIGGER_BY_API_GK = 3;
    }
}
