/*
 * Provides a process-wide singleton that links the GKConfig, the id cache and the GK/QE network
 * requests. init must run first: it stores the application context and config, chooses the
 * communication parameters, merges preset ids into the cache and initializes GKCacheManager. Until
 * then mGKConfig is null, so most methods do nothing. Appended ids are saved to the cache and then
 * requested on their own. A hot-launch refresh instead reloads the cache and requests the full GK
 * and QE id sets. requestGKIdsWithParams does not use the config and reports only through its
 * callback.
 */
package com.garlavio.gklibrary.core;

import android.content.Context;

import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.api.GKMatchApi;
import com.garlavio.gklibrary.api.GKUrl;
import com.garlavio.gklibrary.api.QEMatchApi;
import com.garlavio.gklibrary.base.IGKCommParams;
import com.garlavio.gklibrary.base.MyGkCommParams;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.cache.GKCacheManager;
import com.garlavio.gklibrary.purenet.GKPureNetApi;
import com.garlavio.gklibrary.purenet.IGKResCallback;

import java.util.Map;
import java.util.Set;

/**
 * GK分流的核心管理类
 *
 */

public class GkManagerCore {
    /**
     * volatile is required for double-checked locking, so another thread never sees a partly
     * constructed instance.
     */
    private static volatile GkManagerCore sInstance = null;
    private Context mContext;
    private GKConfig mGKConfig; //SDK的用户配置
    private IGKCommParams mCommParams; // 用户通信参数的实例
    /**
     * This flag is set last in init, so true means setup finished. Any later init call is ignored,
     * even one with a different config.
     */
    private volatile boolean mHasInit = false;

    private GkManagerCore() {

    }

    // 获取单一实例
    public static GkManagerCore getInstance() {
        if (sInstance == null) {
            synchronized (GkManagerCore.class) {
                if (sInstance == null) {
                    sInstance = new GkManagerCore();
                }
            }
        }

        return sInstance;
    }


    public Context getContext() {
        return mContext;
    }

    public GKConfig getGKConfig() {
        return mGKConfig;
    }

    /**
     * 初始化，未设置通讯参数时使用默认的通讯参数实例
     */
    public void init(Context context, GKConfig config) {
        // A repeat call returns before the null check, so passing nulls after a successful init
        // does not throw.
        if (mHasInit) {
            return;
        }
        if (context == null || config == null) {
            throw new NullPointerException("init context or config can not be null!!!");
        }

        // The singleton keeps the application context rather than the one passed in, so an
        // Activity given here is not retained for the life of the process.
        mContext = context.getApplicationContext();
        mGKConfig = config;
        // The parameters are captured once here, so a later setCommParams on the config does not
        // change what getCommParams returns.
        if (mGKConfig.getCommParams() != null)
            mCommParams = mGKConfig.getCommParams();
        else
            mCommParams = new MyGkCommParams(); //如果外部没有设置参数 就使用默认的实例
        // Preset ids are written to the cache before GKCacheManager.init receives the config.
        if (mGKConfig != null) {
            mGKConfig.mergeSaveIds();
            GKCacheManager.getInstance().init(mGKConfig);
        }

        mHasInit = true;

    }


    public IGKCommParams getCommParams() {
        return mCommParams;
    }




    /**
     * Only operation 2 is handled; any other value does nothing.
     */
    public void refreshAndSync(int operation) {
        switch (operation) {
            case 2: // 热启动刷新
                refreshByHotLaunched();
                break;
        }

    }


    public void appendGKIds(Set<String> gkIdSet) {
        if (gkIdSet != null && !gkIdSet.isEmpty() && mGKConfig != null) {
            // The ids are saved before the request, so they belong to the full set for later
            // hot-launch refreshes even if this request fails. For example, appendGKIds({"x"})
            // stores x and requests only x.
            mGKConfig.addDynamicGkIdTemp(gkIdSet);
            refreshGkByDynamic(gkIdSet); // 单独的更新
        }
    }


    public void appendQEIds(Set gkIdSet) {
        if (gkIdSet != null && !gkIdSet.isEmpty() && mGKConfig != null) {
            mGKConfig.addDynamicQeIdTemp(gkIdSet);
            refreshQeByDynamic(gkIdSet); // 单独的更新
        }
    }


    /**
     * 动态的更新GK
     */
    private void refreshGkByDynamic(Set gkIdSet) {
        try {
            if (gkIdSet != null && !gkIdSet.isEmpty()) {
                // ids为空时不发起请求
                GKMatchApi gkManagerApi = new GKMatchApi(gkIdSet, false);
                gkManagerApi.doRequest();
            }
        } catch (Exception e) {
            SinaLog.e(e, "GkManagerCore::refreshGkByDynamic");
            e.printStackTrace();
        }
    }


    /**
     * 动态的更新QE
     */
    private void refreshQeByDynamic(Set qeIdSet) {
        try {
            if (qeIdSet != null && !qeIdSet.isEmpty()) {
                // ids为空时不发起请求
                QEMatchApi qeMatchApi = new QEMatchApi(qeIdSet, false);
                qeMatchApi.doRequest();
            }
        } catch (Exception e) {
            SinaLog.e(e, "GkManagerCore::refreshQeByDynamic");
            e.printStackTrace();
        }
    }


    private void refreshByHotLaunched() {
        // 1、刷新缓存
        GKCacheManager.getInstance().refreshBeforeHotLaunch();
        // 2、requestApi
        requestGKApi();
        requestQEApi();
    }

    /**
     * 请求GK的API  是完整的GkId
     */
    public void requestGKApi() {
        try {
            if (mGKConfig != null) {
                Set gkIdSet = mGKConfig.getGkFullIds();
                // getGkFullIds returns null for an empty or unreadable cache, and then no request
                // is sent, though the debug log below still runs.
                if (gkIdSet != null && !gkIdSet.isEmpty()) {
                    GKMatchApi gkManagerApi = new GKMatchApi(gkIdSet, true);
                    gkManagerApi.doRequest();
                }
            }
            SinaLog.d("requestGKApi");
        } catch (Exception e) {
            SinaLog.e(e, "GkManagerCore::requestGKApi");
            e.printStackTrace();
        }
    }

    /**
     * 请求QE的API  是完整的QEId
     */
    public void requestQEApi() {
        try {
            if (mGKConfig != null) {
                Set qeIdSet = mGKConfig.getQeFullIds();
                if (qeIdSet != null && !qeIdSet.isEmpty()) {
                    QEMatchApi qeMatchApi = new QEMatchApi(qeIdSet, true);
                    qeMatchApi.doRequest();
                }
            }
            SinaLog.d("requestQEApi");
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "GkManagerCore::requestQEApi");
        }
    }


    /**
     * GK的数据拿到，
     *
     * @param param 这个不是请求参数，而是本地的一个实验Key，本地缓存到GK的 本来的结构添加的一个一级的key
     */
    public GkItemBean.HitRes getGkData(String param) {
        // This calls GKCacheManager directly, without checking whether init has run.
        return GKCacheManager.getInstance().getGKData(param);
    }

    /**
     * QE的数据拿到
     *
     * @param qeParam QE的key
     */
    public QEItemBean.HitRes getQeData(String qeParam) {
        return GKCacheManager.getInstance().getQEData(qeParam);
    }

    /**
     * 解注册QE的listener
     *
     * @param name 取一个唯一相关的key
     */
    public void unRegisterQeListener(String name) {
        if (mGKConfig != null) {
            mGKConfig.unRegisterQeListener(name);
        }
    }


    /**
     * 解注册GK的listener
     *
     * @param name 取一个唯一相关的key
     */
    public void unRegisterGkListener(String name) {
        if (mGKConfig != null) {
            mGKConfig.unRegisterGkListener(name);
        }
    }


    /**
     * 拿到现在接口的请求地址，主要是是否使用Https
     *
     * @return gk请求接口
     */
    public String getGKHost() {
        // Before init, or when HTTPS is off, this falls back to the HTTP host.
        return mGKConfig != null && mGKConfig.isHttps() ? GKUrl.GK_HOST_HTTPS : GKUrl.GK_HOST_HTTP;
    }

    /**
     * 设置请求协议Scheme
     *
     * @param isHttps 是否是Https
     */
    public void setUrlScheme(boolean isHttps) {
        // A call before init is silently dropped because mGKConfig is still null.
        if (mGKConfig != null) {
            mGKConfig.setHttps(isHttps);
        }
    }


    /**
     * 这个是独立的，不必依赖GK整体数据的
     *
     * @param ids     请求的ID
     * @param params  请求参数
     * @param gkItemC 回调
     */
    public void requestGKIdsWithParams(Set<String> ids, Map<String, String> params, IGKResCallback gkItemC) {
        try {
            // A null or empty id set delivers null to the callback at once. An exception below
            // also delivers null, so the caller cannot tell "no ids" apart from a failure.
            if (ids == null || ids.isEmpty()) {
                onResultNull(gkItemC);
                return;
            }
            GKPureNetApi gkPureNetManagerApi = new GKPureNetApi(ids, params, gkItemC);
            gkPureNetManagerApi.doRequest();
        } catch (Exception e) {
            SinaLog.e(e, "GkManagerCore::refreshGkByDynamicWithParams");
            e.printStackTrace();
            onResultNull(gkItemC);
        }
    }

    /**
     * 回调空的方法
     */
    private void onResultNull(IGKResCallback gkItemCallback) {
        // A null callback is tolerated, so callers may pass none.
        if (gkItemCallback != null) {
            gkItemCallback.onResult(null);
        }
    }


}
