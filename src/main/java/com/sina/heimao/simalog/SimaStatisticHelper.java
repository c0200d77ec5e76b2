/*
 * Holds, as constants in a nested interface, the string keys for extra SIMA parameters; interface
 * fields are implicitly public, static and final.
 */
package com.sina.heimao.simalog;

public interface SimaStatisticHelper {
    interface SimaExtParamKey {
        String UID = "uid";
        String LDID = "ldid";
        String IMSI1 = "isInfo1";
        String IMSI2 = "isInfo2";
        String CITY = "city";
        String TOKEN = "token";
        String SAND = "sand";
        String GSID = "gsid";
        String SSO_VERSION = "ssoVer";
        String AUTH_GUID = "authGuid";
        String AUTH_TOKEN = "authToken";
        String AUTH_UID = "authUid";
        String OLDCHWM = "oldChwm";
        String LOGIN_TYPE = "loginType";
        String UA = "ua";
        String BUILD = "build";
    }
}
