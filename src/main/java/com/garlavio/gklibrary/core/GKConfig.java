/*
 * Holds the SDK's settings: debug and HTTPS flags, the communication-parameter instance, two
 * listener registries keyed by name, and two sets of preset ids. Preset ids loaded through
 * initGkId and initQeId reach the cache only when mergeSaveIds runs, while ids passed to the
 * addDynamic methods are merged at once. Each merge reads the JSON string from GKCache, parses it
 * into a set, adds the new ids to it, and writes the result back as JSON. Setters used during
 * setup return this so calls can be chained.
 */
package com.garlavio.gklibrary.core;

import android.text.TextUtils;

import com.sina.snbaselib.GsonUtil;
import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.base.IGKCommParams;
import com.garlavio.gklibrary.base.IGKListener;
import com.garlavio.gklibrary.base.IQEListener;
import com.garlavio.gklibrary.cache.GKCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GK配置类
 * 对外提供设置注册各种Listener和通讯参数配置执行方法入口，以及可以拿到对应配置的注册数据
 *
 */

public class GKConfig {

    private boolean mIsDebug = false; // 是否是debug模式


    private IGKCommParams mCommParams; // 通讯参数实例

    private static final String TAG = "GKConfig";

    /**
     * 注册的各种监听列表
     */
    private Map<String, IGKListener> mGkListenerMap;
    private Map<String, IQEListener> mQeListenerMap;

    private Set<String> mGkIdSet; // 内置的GkIdSet
    private Set<String> mQeIdSet; // 内置的QEIdSet

    private boolean isHttps = false;


    public GKConfig() {

        // ConcurrentHashMap rejects null keys and values, which is why the register methods return
        // early on a null or empty name or a null listener.
        mGkListenerMap = new ConcurrentHashMap<>(); // 避免出现并发的情况
        mQeListenerMap = new ConcurrentHashMap<>();
        mGkIdSet = new HashSet<>();
        mQeIdSet = new HashSet<>();

    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void setDebug(boolean debug) {
        mIsDebug = debug;
    }


    public IGKCommParams getCommParams() {
        return mCommParams;
    }

    public GKConfig setCommParams(IGKCommParams commParams) {
        mCommParams = commParams;
        return this;
    }


    /**
     * 拿到本地保存的完整的GKId
     * 预置的加上 动态更新的
     * 用于 每次的刷新
     */
    public Set<String> getGkFullIds() {
        SinaLog.d("GKConfig::getGkFullIds");
        String gkIds = GKCache.getGkIds();
        // A missing or empty cache string gives null, not an empty set; addSaveGkIds treats that
        // null as "nothing stored yet" and starts a fresh set.
        if (TextUtils.isEmpty(gkIds)) return null;
        try {
            // Set.class is a raw type, so GsonUtil decides the element types and the concrete
            // set class.
            return GsonUtil.parse(gkIds, Set.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns the same null as an empty cache, so the next merge
            // overwrites the unreadable value with only the new ids.
            SinaLog.e(e, "GKConfig::getGkFullIds");
        }
        return null;
    }


    /**
     * 完整的QEIds 是预置的+动态更新的
     * 用于正式的每次请求
     */
    public Set<String> getQeFullIds() {
        SinaLog.d("GKConfig::getQeFullIds");
        String qeIds = GKCache.getQEIds();
        if (TextUtils.isEmpty(qeIds)) return null;
        try {
            return GsonUtil.parse(qeIds, Set.class);
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "GKConfig::getQeFullIds");
        }
        return null;
    }


    /**
     * 1、设置GKId数组
     * 在外部懒加载时 需要把预置的GkId加载到这里
     */
    protected GKConfig initGkId(String... gkIds) {
        if (gkIds == null) {
            return this;
        }
        // Clearing first makes a second call replace the presets rather than add to them:
        // initGkId("a","b") then initGkId("c") leaves {c}. A call with no arguments passes an
        // empty array and empties the set, while a null array leaves it unchanged.
        mGkIdSet.clear();
        mGkIdSet.addAll(Arrays.asList(gkIds));
        return this;
    }

    /**
     * 2、新增QEId数组
     * 在外部懒加载时 需要把预置的QEId加载到这里
     */
    protected GKConfig initQeId(String... atlantisIds) {
        if (atlantisIds == null) {
            return this;
        }
        mQeIdSet.clear();
        mQeIdSet.addAll(Arrays.asList(atlantisIds));
        return this;
    }

    /**
     * 将动态更新的ids与已保存的ids merge后保存到默认的Cache中
     *
     * @param gkIdSet 动态更新的ids
     */
    public void addDynamicGkIdTemp(Set<String> gkIdSet) {
        // A null or empty set causes no cache read or write.
        if (gkIdSet != null && !gkIdSet.isEmpty()) {
            addSaveGkIds(gkIdSet);
        }

    }

    /**
     * 把QE的id先暂存到库中
     *
     * @param qeIdSet qe的ids
     */
    public void addDynamicQeIdTemp(Set<String> qeIdSet) {
        if (qeIdSet != null && !qeIdSet.isEmpty()) {
            addSaveQeIds(qeIdSet);
        }

    }

    /**
     * 内置数据merge原有库后 ，保存到cache中
     */
    public void mergeSaveIds() {
        // GK and QE ids are merged separately, and an empty preset set leaves its cache entry
        // unchanged.
        addSaveGkIds(mGkIdSet);
        addSaveQeIds(mQeIdSet);
    }


    private void addSaveQeIds(Set<String> qeIds) {
        if (qeIds != null && !qeIds.isEmpty()) {
            final Set<String> qeFullIds = getQeFullIds();
            // With cache ["a","b"] and new ids {"b","c"}, the else branch adds to the parsed set
            // and stores {"a","b","c"}; the duplicate collapses because the target is a Set.
            if (qeFullIds == null) { // 原来如果没有数据
                updateQeIds(new HashSet<>(qeIds));
            } else {
                qeFullIds.addAll(qeIds);
                updateQeIds(qeFullIds);
            }

        }
    }

    private void addSaveGkIds(Set<String> gkIdSet) {
        if (gkIdSet != null && !gkIdSet.isEmpty()) {
            final Set<String> gkFullIds = getGkFullIds();
            if (gkFullIds == null) // 原来如果没有数据
                updateGkIds(new HashSet<>(gkIdSet));
            else {
                gkFullIds.addAll(gkIdSet);
                updateGkIds(gkFullIds);
            }
        }
    }


    public void updateGkIds(Set gkIdSet) {

        if (gkIdSet != null && !gkIdSet.isEmpty()) {
            // This replaces the stored list instead of merging. Because an empty or null set only
            // logs, this method can never clear the cached ids.
            GKCache.saveGKIds(GsonUtil.toString(gkIdSet));
        } else {
            SinaLog.i("GKConfig updateGkIds gkIdSet is null");
        }
    }

    public void updateQeIds(Set<String> qeIdSet) {

        if (qeIdSet != null && !qeIdSet.isEmpty()) {
            GKCache.saveQEIds(GsonUtil.toString(qeIdSet));
        } else {
            SinaLog.i("GKConfig updateQeIds qeIdSet is null");
        }
    }

    /**
     * 注册QE数据更新回调监听
     *
     * @param name     取一个唯一相关的key
     * @param listener 回调接口，不允许为NULL
     */
    public GKConfig registerQeListener(String name, IQEListener listener) {
        // A name that is already registered has its listener replaced by the new one.
        if (listener == null || TextUtils.isEmpty(name)) {
            return this;
        }
        mQeListenerMap.put(name, listener);
        return this;
    }


    /**
     * This returns the live map, not a copy, so registrations made later show up in it, and
     * iterating over it tolerates concurrent changes.
     */
    public Map<String, IQEListener> getQeListenerMap() {
        return mQeListenerMap;
    }


    /**
     * 注册GK变化回调监听
     *
     * @param name     取一个唯一相关的key
     * @param listener 回调接口，不允许为NULL
     */
    public GKConfig registerGkListener(String name, IGKListener listener) {
        if (listener == null || TextUtils.isEmpty(name)) {
            return this;
        }

        mGkListenerMap.put(name, listener);
        return this;
    }


    public Map<String, IGKListener> getGkListenerMap() {

        return mGkListenerMap;
    }


    /**
     * 解注册QE数据更新回调监听
     *
     * @param name 取一个唯一相关的key
     */
    public void unRegisterQeListener(String name) {
        // The null check on name matters because ConcurrentHashMap.remove throws on a null key.
        // Removing a name that is not registered does nothing.
        if (mQeListenerMap != null && name != null) {
            mQeListenerMap.remove(name);
        }
    }

    /**
     * 解注册GK数据更新回调监听
     *
     * @param name 取一个唯一相关的key
     */
    public void unRegisterGkListener(String name) {
        if (mGkListenerMap != null && name != null) {
            mGkListenerMap.remove(name);
        }
    }


    /**
     * GkManagerCore.getGKHost reads this flag to choose between the HTTPS and HTTP host.
     */
    public boolean isHttps() {
        return isHttps;
    }

    public void setHttps(boolean https) {
        isHttps = https;
    }
}
