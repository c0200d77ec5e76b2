// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): the device id Weibo's servers issue (aid). There is no server
// here, so there is none: "".
package com.sina.weibo.core;

public class WbSdk {

    public static String getAid() {
        return "";
    }
}
