// Stand-in for the CMCC one-click sign-in SDK (a sign-in service, not rebuilt here): the service's JSON answer.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
