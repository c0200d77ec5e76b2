/*
 * Application entry that sets up shared libraries, the Weex page engine and lifecycle tracking on
 * each process start, and postpones SDKs that collect user or device data until privacy consent.
 * onCreate reads the consent flag, switches PrivacyHookUtil into browse mode when consent is
 * missing, then registers Weex modules and a connectivity receiver. initAfterAgree runs either
 * from onCreate on launches where consent is stored or from SplashActivity when the user agrees.
 * AppStateCallbacks counts started activities to detect foreground and background switches,
 * updating the session and refreshing GK settings on return.
 */
package com.sina.heimao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.garlavio.gklibrary.SinaGkSdk;
import com.igexin.sdk.PushManager;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.login.WBAuthActivity;
import com.sina.heimao.network.NetConnectReceiver;
import com.sina.heimao.privacy.PrivacyHookUtil;
import com.sina.heimao.simalog.GarlaVioGkConfig;
import com.sina.heimao.simalog.SNApmConfig;
import com.sina.heimao.simalog.SimaStatisticManager;
import com.sina.heimao.utils.AppCommonParamsAdapter;
import com.sina.heimao.utils.HeimaoChannel;
import com.sina.heimao.zccomponent.BaseImage;
import com.sina.heimao.zccomponent.GifImage;
import com.sina.heimao.zccomponent.WXWeb;
import com.sina.heimao.zchttp.WXHttpAdapter;
import com.sina.heimao.zcmodule.WXCallOther;
import com.sina.heimao.zcmodule.WXFile;
import com.sina.heimao.zcmodule.WXKeyboardHide;
import com.sina.heimao.zcmodule.WXLocation;
import com.sina.heimao.zcmodule.WXLogin;
import com.sina.heimao.zcmodule.WXPermission;
import com.sina.heimao.zcmodule.WXShareModule;
import com.sina.heimao.zcmodule.WXVersion;
import com.sina.heimao.zcmodule.WXVibration;
import com.sina.heimao.zcmodule.WXWebModule;
import com.sina.heimao.zcmodule.WXWebViewModule;
import com.sina.heimao.zcmodule.WXWeiboPPP;
import com.sina.heimao.zcpush.MyJPushService;
import com.sina.heimao.zcpush.MyReceiver;
import com.sina.snbaselib.GsonUtil;
import com.sina.snbaselib.SNBaseLibManager;
import com.sina.snbaselib.sessionid.SessionIdManager;
import com.sina.snbaselib.threadpool.SNThreadPoolManager;
import com.sina.snconfig.ApiCommonParams;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.WXFileUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class WXApplication extends Application {

    /**
     * Set first thing in onCreate so static helpers such as InterceptMethodAdapter.getLocalDns can
     * reach a Context; null before that.
     */
    private static Context sAppContext;

    /** 微信开放平台的 AppID（与 WXWeiboPPP 里的占位一致） */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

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
        // Same default as SplashActivity: a missing flag means consent has not been given.
        boolean forbidden = SharedPreferenceUtil.getBooleanPref(this, "isPrivateParamForbidden", true);
        // Comes before the library setup below, so the mode is already chosen when those libraries
        // start.
        PrivacyHookUtil.setBrowseMode(forbidden);

        SNBaseLibManager.getInstance().init(this, BuildConfig.DEBUG);
        SNThreadPoolManager.getInstance().init(this);
        // Registered in onCreate, before any activity starts, so every activity start and stop is
        // counted.
        registerActivityLifecycleCallbacks(new AppStateCallbacks());
        // Must run before initAfterAgree, which reads HeimaoChannel.channelStr for the analytics
        // channel.
        HeimaoChannel.HeimaoChannel();
        ApiCommonParams.getInstance().init(this, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, new AppCommonParamsAdapter());
        initWeex();
        // 网络变化时通知页面（netIsConnect）
        registerReceiver(new NetConnectReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // On a launch without consent these SDKs start later, from
        // SplashActivity.onAgreeAgreement.
        if (!forbidden) {
            initAfterAgree();
        }
    }

    /**
     * 页面引擎：HTTP 适配器和页面脚本用到的模块、组件（名字见 README）
     */
    private void initWeex() {
        // The HTTP adapter passed here carries page network requests; each module and component
        // registered below is reachable from page scripts under the given name.
        WXSDKEngine.initialize(this, new WXHttpAdapter(this));
        WXSDKEngine.registerModule("vibration", WXVibration.class);
        WXSDKEngine.registerModule("keyboardHide", WXKeyboardHide.class);
        WXSDKEngine.registerModule("callOther", WXCallOther.class);
        WXSDKEngine.registerModule("webModule", WXWebModule.class);
        WXSDKEngine.registerModule("location", WXLocation.class);
        WXSDKEngine.registerModule("network", NetConnectReceiver.WXNetwork.class);
        WXSDKEngine.registerModule("shareModule", WXShareModule.class);
        WXSDKEngine.registerModule("stWeekLoginModule", WBAuthActivity.STWeekLoginModule.class);
        WXSDKEngine.registerModule("login", WXLogin.class);
        WXSDKEngine.registerModule("weiboPPP", WXWeiboPPP.class);
        WXSDKEngine.registerModule("badge", MainTabActivity.WXBadge.class);
        WXSDKEngine.registerModule("showTab", MainTabActivity.WXShowTab.class);
        WXSDKEngine.registerModule("permission", WXPermission.class);
        WXSDKEngine.registerModule("file", WXFile.class);
        WXSDKEngine.registerModule("webViewModule", WXWebViewModule.class);
        WXSDKEngine.registerModule("push", MyReceiver.WXPushModule.class);
        WXSDKEngine.registerModule("version", WXVersion.class);
        // Components are UI tags used in page templates, unlike the modules above, which scripts
        // call.
        WXSDKEngine.registerComponent("web", WXWeb.class);
        WXSDKEngine.registerComponent("gifImage", GifImage.class);
        WXSDKEngine.registerComponent("baseImage", BaseImage.class);
    }

    /**
     * 用户同意隐私协议后才启动的部分
     */
    public void initAfterAgree() {
        // Everything in this method collects user or device data; onCreate calls it only when
        // consent is stored and SplashActivity only on a launch where it was not, so within one
        // process it runs from one of the two.
        SimaStatisticManager.get().init(this);
        // APM：随应用打包的设置 assets/apm_config.json
        SinaAppAgent.start(this, GsonUtil.parse(WXFileUtils.loadAsset("apm_config.json", this), SNApmConfig.class).toApmConfig());
        // Initialized before the refresh below, since refresh does nothing until the SDK is set
        // up.
        SinaGkSdk.getInstance().init(this, new GarlaVioGkConfig());
        // 在启动页上同意时已有页面在前台，像回到前台时一样马上取一次
        if (!SNBaseLibManager.getInstance().isBackGround()) {
            // APPLY_BY_HOT_LAUNCHED is a string constant, parsed to the int that refresh takes.
            SinaGkSdk.getInstance().refresh(Integer.parseInt(SinaGkSdk.APPLY_BY_HOT_LAUNCHED));
        }
        // weixinapi stays null until this line runs, so code using it depends on consent having
        // been given.
        weixinapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        weixinapi.registerApp(WX_APP_ID);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", HeimaoChannel.channelStr, UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(WX_APP_ID, "YOUR_WECHAT_APP_SECRET");
        DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
        // The push service and its intent service are registered only here, so push does not start
        // for users who have not consented.
        PushManager.getInstance().initialize(this, MyJPushService.class);
        PushManager.getInstance().registerPushIntentService(this, MyReceiver.class);
    }

    /**
     * 可见的 Activity 计数：前后台切换时通知 SessionIdManager
     */
    private static class AppStateCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Read before incrementing: the app was in the background only if no activity was
            // visible before this one started.
            boolean wasBackground = SNBaseLibManager.getInstance().isBackGround();
            // Example: going from zero to one visible activity makes wasBackground true and starts
            // a new foreground session.
            SNBaseLibManager.getInstance().incrementActivityCount();
            if (wasBackground) {
                SessionIdManager.get().onAppComeFromBackground();
                // 回到前台时刷新灰度开关和实验（SDK 未初始化时不做任何事）
                SinaGkSdk.getInstance().refresh(Integer.parseInt(SinaGkSdk.APPLY_BY_HOT_LAUNCHED));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrementing first makes isBackGround reflect the state after this stop, so the
            // session is told only when the last visible activity stops.
            SNBaseLibManager.getInstance().decrementActivityCount();
            if (SNBaseLibManager.getInstance().isBackGround()) {
                SessionIdManager.get().onAppGotoBackground();
            }
        }

        /**
         * Only start and stop affect the count; the remaining callbacks do nothing.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
