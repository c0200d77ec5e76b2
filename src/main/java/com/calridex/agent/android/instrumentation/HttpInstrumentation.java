/*
 * Hands the URLConnection back unchanged. Nothing is measured or wrapped here.
 */
package com.calridex.agent.android.instrumentation;

import java.net.URLConnection;

/**
 * HttpURLConnection 的 APM 入口：连接原样交回调用方
 */
public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
