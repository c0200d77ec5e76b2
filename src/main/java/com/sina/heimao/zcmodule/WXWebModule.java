/*
 * Bridges Weex scripts to WeixinWebActivity. openURL passes the address as the "weixinweburl"
 * extra and answers the script once the activity start has been requested. fireEventSyncCall is
 * declared to run off the UI thread and has an empty body.
 */
package com.sina.heimao.zcmodule;

import android.content.Intent;
import android.util.Log;

import com.sina.heimao.WeixinWebActivity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXWebModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openURL(String url, JSCallback callback) {

        // Opens the URL in WeixinWebActivity; the callback always receives "true".
        Log.e("链接：","openURL: " + url);
        Intent intent = new Intent(mWXSDKInstance.getContext(), WeixinWebActivity.class);
        intent.putExtra("weixinweburl", url);
        mWXSDKInstance.getContext().startActivity(intent);

        String result = "true";
        callback.invoke(result);

    }


    @JSMethod(uiThread = false)
    public void fireEventSyncCall (){

    }

}
