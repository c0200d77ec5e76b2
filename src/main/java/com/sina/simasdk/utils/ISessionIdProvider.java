/*
 * Callback interface through which the host app supplies a session id string.
 */
package com.sina.simasdk.utils;

/**
 * 业务方提供的 sessionId
 */
public interface ISessionIdProvider {
    String getSeId();
}
