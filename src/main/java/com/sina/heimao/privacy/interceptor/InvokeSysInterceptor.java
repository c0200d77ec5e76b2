/*
 * Performs the real reflective call on the wrapped object and ends the chain, calling no further
 * interceptor.
 */
package com.sina.heimao.privacy.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 拦截链的末尾一个拦截器，最后一道拦截器，用来调用系统系统接口返回
 */
public class InvokeSysInterceptor implements HookInterceptor {

    @Override
    public InvokeOutput intercept(Chain chain) throws Throwable {
        InvokeInput invokeInput = chain.getInvokeInput();
        Object obj = invokeInput.getObject();
        Method method = invokeInput.getMethod();
        Object[] args = invokeInput.getArgs();
        Object result;
        try {
            result = method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the target method's own exception, so callers see it rather than
            // the reflection wrapper.
            throw e.getTargetException();
        }
        return new InvokeOutput(invokeInput, result);
    }
}
