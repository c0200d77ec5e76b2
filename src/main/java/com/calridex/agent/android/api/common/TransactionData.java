/*
 * Immutable record of a finished request that carries only its URL. TransactionState.end creates
 * it.
 */
package com.calridex.agent.android.api.common;

/**
 * 一次结束了的请求
 */
public class TransactionData {
    private final String url;

    public TransactionData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
