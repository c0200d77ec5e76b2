/*
 * Runs one proxied method call through an ordered list of interceptors. An InvokeInput holds the
 * receiver, the Method and the arguments. Chain.process calls the interceptor at its index and
 * hands it a new Chain that starts one position later. Each interceptor therefore either builds
 * its own InvokeOutput or calls process() on the chain it was given to pass the call on. The same
 * InvokeInput object travels unchanged through every link.
 */
package com.sina.heimao.privacy.interceptor;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 拦截器：每个拦截器处理一次调用，或交给链上的下一个
 */
public interface HookInterceptor {

    InvokeOutput intercept(Chain chain) throws Throwable;

    /**
     * 一次被代理的调用：接收者、方法和参数
     */
    class InvokeInput {
        private final Object object;
        private final Method method;
        private final Object[] args;

        public InvokeInput(Object object, Method method, Object[] args) {
            this.object = object;
            this.method = method;
            this.args = args;
        }

        public Object getObject() {
            return object;
        }

        public Method getMethod() {
            return method;
        }

        public Object[] getArgs() {
            return args;
        }
    }

    /**
     * 拦截链：process() 调用 index 处的拦截器，并把从 index+1 开始的链交给它
     */
    class Chain {
        private final List<HookInterceptor> interceptors;
        private final int index;
        private final InvokeInput invokeInput;

        public Chain(List<HookInterceptor> interceptors, int index, InvokeInput invokeInput) {
            this.interceptors = interceptors;
            this.index = index;
            this.invokeInput = invokeInput;
        }

        public InvokeInput getInvokeInput() {
            return invokeInput;
        }

        public InvokeOutput process() throws Throwable {
            // List.get throws IndexOutOfBoundsException once index reaches the list size, so the
            // last interceptor has to produce a result itself. Example: with two interceptors, the
            // first receives a chain at index 1 and the second a chain at index 2; if the second
            // calls process(), get(2) throws.
            return interceptors.get(index).intercept(new Chain(interceptors, index + 1, invokeInput));
        }
    }

    /**
     * 调用结果，tag 标记结果的来源（例如缓存）
     */
    class InvokeOutput {
        private final InvokeInput invokeInput;
        private final Object result;
        /**
         * The only mutable field; it stays null unless an interceptor calls setTag.
         */
        private String tag;

        public InvokeOutput(InvokeInput invokeInput, Object result) {
            this.invokeInput = invokeInput;
            this.result = result;
        }

        public Object getResult() {
            return result;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
