/*
 * Adds a new random UUID to each built request in the SN-REQID header. header() replaces any value
 * set earlier.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import java.util.UUID;

import okhttp3.Request;

/**
 * 给请求加上请求号（SN-REQID），APM 用它识别一次请求
 */
public class OkHttp3Instrumentation {
    public static final String HEADER_REQUEST_ID = "SN-REQID";

    public static Request build(Request.Builder builder) {
        return builder.header(HEADER_REQUEST_ID, UUID.randomUUID().toString()).build();
    }
}
