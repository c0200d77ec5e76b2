/*
 * Returns the current session id from SessionIdManager; AppCommonParamsAdapter.getSessionId reads
 * it through here.
 */
package com.sina.heimao.simalog;

import com.sina.snbaselib.sessionid.SessionIdManager;

public class NewsUrlUtil {

    /**
     * 接口和日志共用的 sessionId
     */
    public static String getApiSessionId() {
        return SessionIdManager.get().getSessionId();
    }
}
