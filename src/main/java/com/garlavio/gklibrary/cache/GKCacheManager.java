/*
 * Singleton entry point that creates GKHelper and QEHelper and routes server results to them. init
 * must run before refreshGK, refreshQE or refreshBeforeHotLaunch, because these use the helpers
 * without a null check; the two getters return null until then. Each refresh either replaces the
 * whole stored set (all) or merges only the requested keys, and an empty result deletes the
 * matching stored entries.
 */
package com.garlavio.gklibrary.cache;

import com.garlavio.gklibrary.base.checker.GKChecker;
import com.garlavio.gklibrary.base.checker.QEChecker;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.core.GKConfig;
import com.garlavio.gklibrary.exposure.QEExposure;
import com.garlavio.gklibrary.util.MapUtil;

import java.util.Map;
import java.util.Set;

public class GKCacheManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static GKCacheManager sInstance;
    GKHelper mGKHelper;
    QEHelper mQEHelper;

    private GKCacheManager() {
    }

    public static GKCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (GKCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new GKCacheManager();
                }
            }
        }
        return sInstance;
    }

    public void init(GKConfig gkConfig) {
        mGKHelper = GKHelper.getInstance();
        mQEHelper = QEHelper.getInstance();
        // QEExposure is initialized before the helpers, because each helper's init replays the
        // stored data to listeners at once.
        QEExposure.getInstance()
                .init();
        mGKHelper.init(gkConfig);
        mQEHelper.init(gkConfig);
    }

    /**
     * synchronized so each refresh finishes its read, merge and write of the stored JSON before
     * the next one starts.
     */
    public synchronized void refreshGK(Map<String, GkItemBean.HitRes> gkMap, boolean all, Set<String> reqKeySet) {
        if (MapUtil.isMapEmpty(gkMap)) {
            // Empty server result: a full refresh drops every stored id, and a partial one drops
            // only the ids in reqKeySet.
            if (all) {
                mGKHelper.deleteAll();
            } else {
                mGKHelper.handlePart(reqKeySet, null);
            }
            return;
        }
        MapUtil.removeNullValueElement(gkMap, new GKChecker());
        if (all) {
            mGKHelper.handleAll(gkMap);
        } else {
            mGKHelper.handlePart(reqKeySet, gkMap);
        }
    }

    /**
     * Same flow as refreshGK, but for QE entries, which also update exposure data when they are
     * removed.
     */
    public synchronized void refreshQE(Map<String, QEItemBean.HitRes> qeMap, boolean all,
                                       Set<String> reqKeySet) {
        if (qeMap == null || qeMap.isEmpty()) {
            if (all) {
                mQEHelper.deleteAll();
            } else {
                mQEHelper.handlePart(reqKeySet, null);
            }
            return;
        }
        MapUtil.removeNullValueElement(qeMap, new QEChecker());
        if (all) {
            mQEHelper.handleAll(qeMap);
        } else {
            mQEHelper.handlePart(reqKeySet, qeMap);
        }
    }

    public QEItemBean.HitRes getQEData(String id) {
        if (mQEHelper != null) {
            return mQEHelper.getQEDataById(id);
        }
        return null;
    }

    public GkItemBean.HitRes getGKData(String id) {
        if (mGKHelper != null) {
            return mGKHelper.getGKDataById(id);
        }
        return null;
    }

    /**
     * Replays the stored data with the hot-launch trigger, so only entries whose launch value is
     * "0" or "2" are delivered again.
     */
    public void refreshBeforeHotLaunch() {
        mGKHelper.triggerFullGKCache(GKHelper.GKTriggerType.TRIGGER_BY_HOT_LAUNCH_GK, null);
        mQEHelper.triggerFullQECache(QEHelper.QETriggerType.TRIGGER_BY_HOT_LAUNCH_QE, null);
    }


}
