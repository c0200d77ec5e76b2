/*
 * Lets Weex scripts trigger a short device vibration through the system vibrator.
 */
package com.sina.heimao.zcmodule;

import android.app.Service;
import android.os.Vibrator;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXVibration extends WXModule {
    @JSMethod(uiThread = true)
    public void vibration() {
        Vibrator vib = (Vibrator) mWXSDKInstance.getContext().getSystemService(Service.VIBRATOR_SERVICE);//震动

        // The pattern waits 0 ms and then vibrates for 15 ms; repeat index -1 plays it once
        // without looping.
        vib.vibrate(new long[]{ 0,15 }, -1);
    }
}
