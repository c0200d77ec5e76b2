package com.calridex.agent.android.instrumentation.okhttp3;

import okhttp3.Dns;

/**
 * 由使用自定义 Dns 的一方提供：说明这个 Dns 用的解析策略
 */
public interface OKHttpDnsCallback {
    String getDnsPolicy(Dns dns);
}
