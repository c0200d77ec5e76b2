package com.sina.heimao;

import android.app.Application;
import android.content.Context;

import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.privacy.PrivacyHookUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXApplication extends Application {

    private static Context sAppContext;

    /** 微信 API，用户同意隐私协议后创建 */
    public static IWXAPI weixinapi;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // 隐私接口代理：用户同意隐私协议前（isPrivateParamForbidden 默认为 true）处于浏览模式
        PrivacyHookUtil.init(null);
        PrivacyHookUtil.setBrowseMode(SharedPreferenceUtil.getBooleanPref(this, "isPrivateParamForbidden", true));
    }
}
