package com.sina.heimao.zcmodule;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXWebModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openURL(String url, JSCallback callback) {

        // Only logs the URL; nothing is opened, and the callback always receives "true".
        Log.e("链接：","openURL: " + url);

        String result = "true";
        callback.invoke(result);

    }


    @JSMethod(uiThread = false)
    public void fireEventSyncCall (){

    }

}
