/*
 * Installs the privacy hook: init wraps a method adapter in a dynamic proxy and hands that proxy
 * to PrivacyHook. Calls on the proxy pass through logging, then caching, then the real system
 * call. Static flags, read by the adapter and by LogInterceptor, switch browse mode and log
 * output. The cache interceptor is one static instance so setBrowseMode can clear it.
 */
package com.sina.heimao.privacy;

import androidx.annotation.Nullable;

import com.sina.heimao.hook.IMethodAdapter;
import com.sina.heimao.hook.InterceptMethodAdapter;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.privacy.interceptor.CacheInterceptor;
import com.sina.heimao.privacy.interceptor.InvokeSysInterceptor;
import com.sina.heimao.privacy.interceptor.LogInterceptor;

import java.lang.reflect.Proxy;

public class PrivacyHookUtil {
    private static final CacheInterceptor cacheInterceptor = new CacheInterceptor();
    public static boolean SHOW_LOG = false;

    /**
     * PrivacyLogUtil.init appends another LogcatLogger on each call, so calling init twice prints
     * each entry twice.
     */
    public static void init(@Nullable IMethodAdapter methodAdapter) {
        PrivacyLogUtil.init();
        if (methodAdapter == null) {
            methodAdapter = new InterceptMethodAdapter();
        }
        MethodAdapterProxyHandler mFirstMethodAdapterProxyHandler = new MethodAdapterProxyHandler(methodAdapter);
        // Order matters: logging comes first so it sees cache hits tagged by the cache
        // interceptor. InvokeSysInterceptor must be last because it makes the real call and passes
        // nothing on.
        mFirstMethodAdapterProxyHandler.addInterceptor(new LogInterceptor());
        mFirstMethodAdapterProxyHandler.addInterceptor(cacheInterceptor);
        mFirstMethodAdapterProxyHandler.addInterceptor(new InvokeSysInterceptor());

        ClassLoader classLoader = methodAdapter.getClass().getClassLoader();
        // getInterfaces lists only the interfaces the adapter's own class declares, so that class
        // must declare IMethodAdapter directly or the cast below fails.
        Class<?>[] interfaces = methodAdapter.getClass().getInterfaces();
        IMethodAdapter firstMethodAdapterProxy = (IMethodAdapter) Proxy.newProxyInstance(classLoader,
                interfaces, mFirstMethodAdapterProxyHandler);

        PrivacyHook.setMethodAdapter(firstMethodAdapterProxy);
    }

    public static void setBrowseMode(boolean browseMode) {
        InterceptMethodAdapter.intercept = browseMode;
        if(!browseMode){
            // Leaving browse mode drops cached results so later calls fetch fresh values.
            cacheInterceptor.clearCache();
        }
    }

    public static void setShowLog(boolean SHOW_LOG) {
        PrivacyHookUtil.SHOW_LOG = SHOW_LOG;
    }
}
