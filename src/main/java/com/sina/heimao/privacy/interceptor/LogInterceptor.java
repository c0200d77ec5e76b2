/*
 * When SHOW_LOG is set, logs each intercepted call after the rest of the chain has run, whether
 * the call returned or threw.
 */
package com.sina.heimao.privacy.interceptor;

import com.sina.heimao.privacy.PrivacyHookUtil;
import com.sina.heimao.privacy.PrivacyLogUtil;

import java.lang.reflect.Method;

/**
 * 日志拦截器
 */
public class LogInterceptor implements HookInterceptor {

    @Override
    public InvokeOutput intercept(Chain chain) throws Throwable {
        InvokeInput invokeInput = chain.getInvokeInput();
        Object obj = invokeInput.getObject();
        Method method = invokeInput.getMethod();
        Object[] args = invokeInput.getArgs();
        InvokeOutput result;
        try {
            result = chain.process();
        } catch (Throwable throwable) {
            if (PrivacyHookUtil.SHOW_LOG) {
                PrivacyLogUtil.printLog(method, args, null, false);
            }
            throw throwable;
        }
        if (PrivacyHookUtil.SHOW_LOG) {
            if (result != null) {
                // isCache reads the tag set by CacheInterceptor, so the log can mark values served
                // from the cache.
                PrivacyLogUtil.printLog(method, args, result.getResult(), isCache(result));
            } else {
                PrivacyLogUtil.printLog(method, args, null, false);
            }
        }
        return result;
    }

    private boolean isCache(InvokeOutput result) {
        String tag = result.getTag();
        return CacheInterceptor.CACHE_TAG.equals(tag);
    }
}
