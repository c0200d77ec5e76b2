/*
 * Caches the results of a fixed set of device-identifier methods, so repeated calls return the
 * first value without reaching the system again. Each call's key is built from method name,
 * receiver and arguments. A miss passes the call down the chain and stores its result. A hit
 * answers at once with an output tagged fromCache, so the logger can tell it apart. Calls to other
 * methods pass straight through, and clearCache empties every entry.
 */
package com.sina.heimao.privacy.interceptor;

import android.text.TextUtils;

import com.sina.heimao.privacy.PrivacyLogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存拦截器
 */
public class CacheInterceptor implements HookInterceptor {
    /**
     * Tag placed on outputs served from the cache; LogInterceptor compares against it.
     */
    public static final String CACHE_TAG = "fromCache";
    /**
     * Keyed by method name, receiver and arguments, so each network interface or address object
     * keeps its own cached value.
     */
    private final ConcurrentHashMap<String/*methodName@receiver[args]*/, ResultCache> resultCacheMap =
            new ConcurrentHashMap<>();
    /**
     * Only calls whose method name is in this set are cached; names are matched without class or
     * signature.
     */
    private final Set<String> supportCacheResultMethod =
            new HashSet<>(Arrays.asList("getDeviceId",
                    "getSubscriberId",
                    "getImei",
                    "getMeid",
                    "getSimSerialNumber",
                    "getHardwareAddress",
                    "getMacAddress",
                    "getSerial",
                    "getAddress",
                    "getAndroidId",
                    "getDeviceModel",
                    "getManufacture",
                    "getOsVersion"));

    @Override
    public InvokeOutput intercept(Chain chain) throws Throwable {
        InvokeInput invokeInput = chain.getInvokeInput();
        Object obj = invokeInput.getObject();
        Method method = invokeInput.getMethod();
        Object[] args = invokeInput.getArgs();
        String cacheKey = getMethodCacheKey(obj, method, args);
        // An empty key marks a method outside the set.
        if (!TextUtils.isEmpty(cacheKey)) {
            //可以缓存的方法
            ResultCache cacheResult = resultCacheMap.get(cacheKey);
            if (cacheResult == null) {
                InvokeOutput process = chain.process();
                // The result is wrapped because ConcurrentHashMap rejects null values; wrapping
                // lets a null result be cached and still tells a hit from a miss. If process
                // throws, nothing is stored and the exception propagates.
                ResultCache result = new ResultCache(process.getResult());
                resultCacheMap.put(cacheKey, result);
                return process;
            } else {
                InvokeOutput outputMock = new InvokeOutput(invokeInput, cacheResult.result);
                outputMock.setTag(CACHE_TAG);
                return outputMock;
            }
        }
        return chain.process();
    }

    private String getMethodCacheKey(Object obj, Method method, Object[] args) {
        String cacheKey = null;
        try {
            String methodName = method.getName();
            if (supportCacheResultMethod.contains(methodName)) {
                // E.g. getDeviceId on a receiver printing as "tm" with args {1} gives
                // "getDeviceId@tm[1]"; with null args Arrays.toString yields "null", giving
                // "getDeviceId@tmnull".
                cacheKey = methodName + "@" + obj + Arrays.toString(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty, not null, signals no caching, including when building the key threw.
        return cacheKey == null ? "" : cacheKey;
    }

    public void clearCache() {
        resultCacheMap.clear();
    }


    static class ResultCache {
        public Object result;

        public ResultCache(Object result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "ResultCache{" +
                    "result=" + PrivacyLogUtil.formatResult(result) +
                    '}';
        }
    }
}
