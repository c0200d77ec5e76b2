/*
 * Public entry point of the gray-release SDK: each method checks its arguments and then forwards
 * to the GkManagerCore singleton, which holds the GK and QE state. init must be given a non-null
 * context and config before refresh and resetParams do anything, because both return early until
 * init sets isInitComplete. The other methods forward whether or not init has run. Parameter
 * changes go through a CommonParamsChangeHelper owned by this instance, and any exception it
 * throws is logged and swallowed.
 */
package com.garlavio.gklibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sina.snbaselib.log.SinaLog;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.bean.QEItemBean;
import com.garlavio.gklibrary.core.GKConfig;
import com.garlavio.gklibrary.core.GkManagerCore;
import com.garlavio.gklibrary.purenet.IGKResCallback;
import com.garlavio.gklibrary.util.CommonParamsChangeHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 灰度sdk对外类
 */
public class SinaGkSdk {
    public static final String APPLY_BY_LAUNCHED = "1";

    public static final String APPLY_BY_HOT_LAUNCHED = "2";

    public static final String APPLY_BY_RIGHT_NOW = "0";

    /**
     * volatile so that a flag set by init on one thread is seen by refresh and resetParams running
     * on another thread.
     */
    private volatile boolean isInitComplete;

    /**
     * volatile is required by the double-checked locking in getInstance, so no thread can see a
     * reference to a partly constructed instance.
     */
    private volatile static SinaGkSdk instance;

    private SinaGkSdk() {
    }

    private CommonParamsChangeHelper mParamsHelper = new CommonParamsChangeHelper();


    /**
     * 单例模式获取
     */
    public static SinaGkSdk getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null)
            synchronized (SinaGkSdk.class) {
                if (instance == null)
                    instance = new SinaGkSdk();
            }
        return instance;
    }

    /**
     * 初始化（这里需要对为空在做一次判断）
     */
    public void init(Context ctx, GKConfig gkConfig) {
        // A null argument returns before the core is touched and leaves isInitComplete false, so
        // refresh and resetParams stay no-ops.
        if (ctx == null || gkConfig == null) {
            Log.d("SinaGkSdk", "SinaGkSdk sdk params is null");
            return;
        }
        GkManagerCore.getInstance().init(ctx, gkConfig);
        // Set only after core init returns normally; if that call throws, the flag stays false.
        isInitComplete = true;
    }

    /**
     * 添加实验ID
     */
    public void appendGKIds(String... gkIds) {
        if (gkIds == null) {
            return;
        }
        // The varargs are copied into a HashSet, so duplicates collapse and order is lost, e.g.
        // ("a","a","b") becomes {a, b}. A null array is ignored, but null elements inside it are
        // passed on.
        GkManagerCore.getInstance().appendGKIds(new HashSet<>(Arrays.asList(gkIds)));
    }

    /**
     * QE 数据设置
     */
    public void appendQEIds(String... qeIds) {
        if (qeIds == null) {
            return;
        }

        GkManagerCore.getInstance().appendQEIds(new HashSet<>(Arrays.asList(qeIds)));
    }

    /**
     * 外部使用的时候：带这参数 选择性的请求数据
     */
    public void requestGKIdsWithParams(Set<String> qeIds, Map<String, String> params, IGKResCallback callback) {
        // No init or null check here; the arguments go to the core unchanged.
        GkManagerCore.getInstance().requestGKIdsWithParams(qeIds, params, callback);
    }


    /**
     * 手动刷新ID的GK值
     */
    public void refresh(int gkType) {
        // Like resetParams, a refresh before init is dropped: there is no cache to refresh yet.
        if (!isInitComplete) {
            return;
        }
        GkManagerCore.getInstance().refreshAndSync(gkType);
    }

    /**
     * 根据实验ID，获取数据
     */
    public GkItemBean.HitRes getGkData(String gkId) {
        // Both null and "" return null without querying the core.
        if (TextUtils.isEmpty(gkId)) {
            return null;
        }
        return GkManagerCore.getInstance().getGkData(gkId);
    }

    /**
     * 根据实验ID，获取数据
     */
    public QEItemBean.HitRes getQeData(String qeId) {
        if (TextUtils.isEmpty(qeId)) {
            return null;
        }
        return GkManagerCore.getInstance().getQeData(qeId);
    }

    /**
     * 注销 qe id 回调监听，释放资源
     */
    public void unRegisterQeListener(String qeId) {
        GkManagerCore.getInstance().unRegisterQeListener(qeId);
    }

    /**
     * 注销 gk id 回调监听，释放资源
     */
    public void unRegisterGkListener(String gkId) {
        GkManagerCore.getInstance().unRegisterGkListener(gkId);
    }

    /**
     * 重置参数
     *
     * @param type  参数类型 可以由外部使用的人自行传递
     * @param param 参数值
     */
    public void resetParams(String type, String param) {
        // Before init the reset is dropped silently and is not replayed later.
        if (!isInitComplete) {
            return;
        }
        if (mParamsHelper == null) {
            return;
        }
        try {
            // Any exception from the helper is logged and swallowed, so the caller never sees a
            // failure.
            mParamsHelper.resetParams(type, param);
        } catch (Exception e) {
            e.printStackTrace();
            SinaLog.e(e, "SinaGkSdk::resetParams");
        }
    }

    /**
     * 由外部控制是否使用https
     */
    public void setHttps(boolean isHttps) {
        GkManagerCore.getInstance().setUrlScheme(isHttps);
    }
}
