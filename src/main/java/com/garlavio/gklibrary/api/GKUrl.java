/*
 * Builds the GK match, QE match and QE exposure URLs by appending fixed paths to the host the core
 * returns, which is read again on every call.
 */
package com.garlavio.gklibrary.api;

import com.garlavio.gklibrary.core.GkManagerCore;

/**
 * GK/QE 接口地址。主机默认指向本机的服务（stubs/localserver），init 之前可以改为其他主机
 */
public class GKUrl {
    /**
     * Public and non-final, so they can be reassigned. The getters below read the host from
     * GkManagerCore, not these fields.
     */
    public static String GK_HOST_HTTP = "http://localhost:8765";
    public static String GK_HOST_HTTPS = "https://localhost:8765";

    public static String getGkUrlMatch() {
        return GkManagerCore.getInstance().getGKHost() + "/gk/match";
    }

    public static String getQeUrlMatch() {
        return GkManagerCore.getInstance().getGKHost() + "/qe/match";
    }

    public static String getQeUrlExposure() {
        return GkManagerCore.getInstance().getGKHost() + "/qe/exposure";
    }
}
