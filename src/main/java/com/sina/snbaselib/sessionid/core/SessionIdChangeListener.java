/*
 * Callback that receives a session id string through onSessionChange.
 */
package com.sina.snbaselib.sessionid.core;

public interface SessionIdChangeListener {
    void onSessionChange(String sessionId);
}
