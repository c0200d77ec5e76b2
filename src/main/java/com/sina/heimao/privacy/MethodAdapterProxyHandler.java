/*
 * Sends every call made on the IMethodAdapter proxy through an ordered list of interceptors. Each
 * call packs the wrapped adapter, method and arguments into an InvokeInput and starts a chain at
 * index 0. It returns the result of the final output. An interceptor takes part only if it was
 * added before the call arrives.
 */
package com.sina.heimao.privacy;

import com.sina.heimao.hook.IMethodAdapter;
import com.sina.heimao.privacy.interceptor.HookInterceptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MethodAdapterProxyHandler implements InvocationHandler {
    private final IMethodAdapter methodAdapter;
    private final List<HookInterceptor> interceptors = new ArrayList<>();

    public MethodAdapterProxyHandler(IMethodAdapter methodAdapter) {
        this.methodAdapter = methodAdapter;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        HookInterceptor.InvokeInput invokeInput = new HookInterceptor.InvokeInput(methodAdapter, method, args);
        HookInterceptor.Chain chain = new HookInterceptor.Chain(interceptors, 0, invokeInput);
        return chain.process().getResult();
    }

    public void addInterceptor(HookInterceptor hookInterceptor) {
        interceptors.add(hookInterceptor);
    }
}
