/*
 * Holds the logging SDK's process-wide state in one eagerly built singleton: device and app
 * identity, network type, server and SIMA configuration, callbacks and a running log sequence
 * number. Callers are expected to run init first, so the context and the static cache folder
 * exist, and then setup, which gathers device data, copies a SIMAConfig in and derives the device
 * id. Later update methods overwrite single values at runtime, and getters build default objects
 * lazily. Other SDK code reads the public fields directly.
 */
package com.sina.simasdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simasdk.IErrorLogCallback;
import com.sina.simasdk.IRequestParams;
import com.sina.simasdk.ISimaUploader;
import com.sina.simasdk.IUploadCallback;
import com.sina.simasdk.SNLogManager;
import com.sina.simasdk.bean.LogConfig;
import com.sina.simasdk.bean.SIMAConfig;
import com.sina.simasdk.utils.ISessionIdProvider;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;
import com.sina.simasdk.utils.SimaNetUtils;
import com.sina.snbaselib.base.MD5;
import com.sina.snconfig.ApiCommonParams;
import com.sina.snbaselib.log.SinaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 日志公共参数和基本配置
 */
public class SNLogGlobalPrams {

    private static SNLogGlobalPrams sharedInstance = new SNLogGlobalPrams();

    public static SNLogGlobalPrams getInstance() { return sharedInstance; }


    public String bip_pk;
    public String bip_uk;
    public String bip_appKey;
    public JSONObject bip_ext;
    public String from;
    public String oaid;
    public String userIp;
    public String sessionId;
    public String lbs;
    public String uid;
    public String chwm;
    public String seId;
    public long serverTime;
    public long baseTimestamp;
    public long serverBaseElapsedRealtime;
    public long baseElapsedRealtime;
    public boolean isDebug;
    public String fullURL;
    public String devLogServer;
    public ISessionIdProvider sessionIdProvider;
    public String unid;

    /**
     * Static and set only by init, yet the did methods build the fake_did path from it.
     */
    public static String bipFolder;

    public String imei;
    public String did;
    public String mac;
    public String pn;
    public String appid;
    public String appver;
    public String carrier;
    public String useragent;
    public String rp;
    public String deviceid;
    public String neType = "unknown"; // 网络类型
    public boolean realtimeevent;

    public static final String PLATFORM = "aphone";

    public boolean isHttps;
    public boolean isHttpsSetting;

    /**
     * Stays null until the first updateCommonParam call, so getCommonParams can return null.
     */
    private Map<String, Object> commonParams; //公共参数

    public boolean useCommonParams = false; //是否使用公共参数，默认关闭

    public static final int DEFAULT_ERROR_SIZE = 5 * 1024; //默认的异常日志上报大小

    private String maxdata; //服务端配置的日志最大数据量
    private String zipRate;
    /**
     * Counter behind getSeq and resetSeq; it starts at zero.
     */
    private int seq; //日志编号
    private IErrorLogCallback errorLogCallback; //异常日志回调接口
    private IUploadCallback uploadCallback; //日志上传回调

    public boolean useBigLogConfig; //是否开启大日志拆分
    //拆分逻辑开关
    public boolean usePriorityConfig;
    public int priorityLogCount = 20;  //优先发送最新的日志数量，默认20条
    public static final long DEFAULT_MIN_BIG_LOG_SIZE = 32 * 1024; //大日志拆分起始的threshold
    public static final long DEFAULT_MAX_BIG_LOG_SIZE = 512 * 1024;//大日志取消拆分的threshold
    public static final float DEFAULT_MIN_ZIP_RATE_SIZE = 1.0f; //大日志采取拆分的zip比

    public static final long BLOCK_SIZE = 50 * 1024; //限定拆分的日志分块大小

    /**
     * Local constant that updateNetworkInfo matches as a mobile subtype and maps to "5G".
     */
    public static final int NETWORK_TYPE_NR = 20;
    public boolean isUseSingleSqlDelete; //是否使用多次慢查询删除功能
    public int sqlDeleteLimit; //sql删除一次删除的条数
    private IRequestParams requestParams; //提供业务传入的一些请求参数，用户的扩展性

    private ISimaUploader simaUploader; //自定义上传组件

    public int connectTimeout = 60 * 1000; //默认网络连接超时

    public int readTimeout = 60 * 1000; //默认网络读取超时

    public boolean isAsync; //是否支持多线程上传

    public boolean isUserAgreeProtocol; //用户是否同意了隐私政策以及检查SDK权限

    private Context context;

    private LogConfig mLogConfig;
    private List<String> filterCodeList; //需要过滤的code列表

    private SNLogGlobalPrams() {

    }

    public void init(Context context) {

        SNLogManager.log("SNLogGlobalPrams::init");
        this.context = context;



        if (context != null) {
            // The folder is only computed here; nothing in this class creates it.
            bipFolder = context.getFilesDir().getAbsolutePath() + File.separator + "crossplt" + File.separator + "filecache" + File.separator + "bip";
        }
    }

    public void setup(SIMAConfig config) {

        SNLogManager.log("SNLogGlobalPrams::setup");
        if (context != null) {
            // Device data is gathered only while imei is still null, so a later setup call keeps
            // the first identifiers and refreshes only the network type.
            if (this.imei == null) {
                SNPackageUtils.getInstance();
                SNPackageUtils.setContext(this.context);
                getDeviceInfo(this.context);
            }
            updateNetworkInfo(context);
        }


        // uid and lbs are set again inside updateConfig below, so both paths leave the same
        // values.
        this.uid = getValue(config.uid);
        this.lbs = getValue(config.lbs);
        // Wall-clock time and elapsed realtime are taken back to back, so the two fields form a
        // matched pair.
        this.baseTimestamp = System.currentTimeMillis();
        this.baseElapsedRealtime = SystemClock.elapsedRealtime();

        // Both seId and sessionId start from the same config value.
        this.seId = getValue(config.getSeId());
        this.sessionId = getValue(config.getSeId());
        this.sessionIdProvider = config.getSessionIdProvider();
        this.isDebug = config.isDebug;

        this.chwm = getValue(config.chwm);
        bip_pk = getValue(config.pk);
        bip_uk = getValue(config.uk);
        from = getValue(config.from);
        this.oaid = getValue(config.oaid);
        bip_appKey = getValue(config.appKey);
        fullURL = getValue(config.getFullUrl());
        this.unid = getValue(config.unid);

        this.updateConfig(config);
        // Runs after getDeviceInfo, because the fallback device id hashes imei and mac.
        updateDeviceId(config.deviceid);
        this.realtimeevent = config.realtimeevent;

        // maxdata and zipRate keep their old values when the config gives empty strings;
        // priorityLogCount, by contrast, is overwritten even if the config leaves it at zero.
        if (!TextUtils.isEmpty(config.maxdata)) {
            this.maxdata = config.maxdata;
        }
        this.isHttps = config.isHttps;
        this.isHttpsSetting = config.isHttpsSetting;
        this.isAsync = config.isAsync;

        //是否接入使用自己的上传组件
        this.simaUploader = config.getSimaUploader();
        this.requestParams = config.getRequestParams();

        this.errorLogCallback = config.getErrorLogCallback();

        this.uploadCallback = config.getUploadCallback();

        // Only positive timeouts replace the 60 000 ms defaults.
        if (config.connectTimeout > 0) {
            this.connectTimeout = config.connectTimeout;
        }
        if (config.readTimeout > 0) {
            this.readTimeout = config.readTimeout;
        }
        this.useCommonParams = config.isUseCommonParams();

        this.mLogConfig = config.getLogConfig();
        //这里需要先处理，用于本次的初始化
        this.filterCodeList = config.getFilterCodeList();
        if (!TextUtils.isEmpty(config.zipRate)) {
            this.zipRate = config.zipRate;
        }
        //大日志拆分逻辑
        this.useBigLogConfig = config.useBigLogConfig;
        this.usePriorityConfig = config.usePriorityConfig;
        this.priorityLogCount = config.priorityLogCount;
        this.isUseSingleSqlDelete = config.isUseSingleSqlDelete;
        this.sqlDeleteLimit = config.sqlDeleteLimit;

        this.isUserAgreeProtocol = config.isUserAgreeProtocol;
    }

    /**
     * Turns null into an empty string so the string fields never hold null after setup.
     */
    private static String getValue(String value) {
        return value == null ? "" : value;
    }

    public void updateConfig(SIMAConfig config) {
        this.uid = getValue(config.uid);
        this.lbs = getValue(config.lbs);

        JSONObject bipExt;
        try {
            // An empty or invalid ext string falls back to an empty JSON object.
            bipExt = new JSONObject(getValue(config.ext));
        } catch (Exception e) {
            bipExt = new JSONObject();
        }

        // The first call stores the parsed object; later calls merge keys into it, so new values
        // replace equal keys and older keys stay.
        if (this.bip_ext == null) {
            this.bip_ext = bipExt;
        } else {
            Iterator<String> iter = bipExt.keys();
            try {
                while (iter.hasNext()) {
                    String key = iter.next();
                    this.bip_ext.put(key, bipExt.get(key));
                }
            } catch (Exception e) {

            }
        }
        try {
            // Written after the merge, so this key always overrides any sdkver given in ext.
            this.bip_ext.put("sdkver", "1.3.9.1-heimao");
        } catch (Exception e) {

        }
    }

    public void updateOaid(String oaid) {
        this.oaid = oaid;
    }

    public void updateUid(String uid) {
        this.uid = uid;
    }

    public void updateUserIP(String ip) {
        this.userIp = getValue(ip);
    }

    public void updateServerTime(long serverTime) {
        this.serverTime = serverTime;
        this.serverBaseElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public void updateRealtimeevent(boolean realtimeevent) {
        this.realtimeevent = realtimeevent;
    }

    public void updateMaxdata(String maxdata) {
        this.maxdata = maxdata;
    }

    /**
     * 获取服务端配置的最新单个大日志拆分字符串大小
     */
    public long getLogMaxData() {
        // Example: maxdata "100000" and zipRate "2.0" pass both checks and give 100000 * 2.0 -
        // 5120 = 194880.
        try {
            if (!TextUtils.isEmpty(maxdata) && !TextUtils.isEmpty(zipRate)) {
                long maxSize = Long.parseLong(maxdata);
                float zipSize = Float.parseFloat(zipRate);
                // If either check fails, for example maxdata "20000", which is not above 32768,
                // the result is 524288 - 5120 = 519168.
                if (maxSize > DEFAULT_MIN_BIG_LOG_SIZE && zipSize >= DEFAULT_MIN_ZIP_RATE_SIZE) {
                    return (long) (maxSize * zipSize - (float) DEFAULT_ERROR_SIZE);
                } else {
                    return DEFAULT_MAX_BIG_LOG_SIZE - DEFAULT_ERROR_SIZE;
                }
            }
        } catch (Exception e) {
            // A number that fails to parse lands here and also gets the 519168 default.
            SinaLog.e("SNLogGlobalPrams", e, "getLogMaxData error, use default data!");
        }
        return DEFAULT_MAX_BIG_LOG_SIZE - DEFAULT_ERROR_SIZE;
    }

    public void updateLogServerIsHttps(boolean isHttps) {
        this.isHttps = isHttps;
        // Marks the https choice as set explicitly, unlike setup, which copies the flag from the
        // config.
        this.isHttpsSetting = true;
    }

    public void updateDevLogServer(String devLogServerAddress, int devLogServerPort) {
        // Cleared first, so an empty address leaves no dev server; "host" with port 8080 gives
        // "host:8080".
        this.devLogServer = null;
        if (!TextUtils.isEmpty(devLogServerAddress)) {
            this.devLogServer = String.format("%s:%d", devLogServerAddress, devLogServerPort);
        }
    }


    public void setFullURL(String fullUrl) {
        this.fullURL = fullUrl;
        SinaLog.i("SNLogGlobalPrams", "set FullURL:" + this.fullURL);
    }

    public void updateAsync(boolean b) {
        this.isAsync = b;
    }

    public void updateUserAgreeProtocol(boolean isUserAgreeProtocol) {
        this.isUserAgreeProtocol = isUserAgreeProtocol;
    }

    /**
     * A blank or all-whitespace id falls through to the hash; a usable id is stored trimmed.
     */
    private void updateDeviceId(String deviceId) {
        boolean flag = false;
        if (deviceId != null && !deviceId.isEmpty()) {
            deviceId = deviceId.trim();
            if (!deviceId.isEmpty()) {
                flag = true;
                this.deviceid = deviceId;
            }
        }

        if (!flag) {
            // Joins imei, mac, manufacturer and model with underscores and stores their MD5.
            this.deviceid = MD5.getMD5(this.imei + "_" + this.mac + "_" + PrivacyHook.getManufacture() + "_" + PrivacyHook.getDeviceModel());
        }
    }

    public void generateDid(Context context) {
        if (context == null) {
            return;
        }

        // An existing did is never replaced, so this method fills it at most once.
        if (!TextUtils.isEmpty(did)) {
            return;
        }

        try {
            ApiCommonParams apiCommonParams = ApiCommonParams.getInstance();
            // The IMEI is preferred, and a stored fake id is used only when it is empty.
            did = apiCommonParams.getIMEI();
            if (TextUtils.isEmpty(did)) {
                did = "";
                String fakeDidIP = SNLogGlobalPrams.bipFolder + File.separator + "fake_did";
                try {
                    File fakeDidFile = SNLogUtils.openFile(fakeDidIP);
                    did = SNLogUtils.readStringFromFile(fakeDidFile, "\n");
                    // The fake id is read from the file, or made and written when the file is
                    // empty, so later runs reuse the same value.
                    if (did.isEmpty()) {
                        generateFakeDid(fakeDidFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file error leaves did empty instead of half set.
                    did = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void generateFakeDid(File fakeDidFile) {
        // Each of the 8 bytes is built from two random 4-bit values, one shifted into the high
        // nibble.
        byte[] bytes = new byte[8];
        Random ran = new Random();
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte)(((ran.nextInt() & 0xF) << 4) + (ran.nextInt() & 0xF));
        }

        did = MD5.bytesToHexString(bytes, null);
        SNLogUtils.writeStringToFile(fakeDidFile, did);
    }
    /**
     * Same as the fallback in generateDid, but it starts from the imei already stored by
     * getDeviceInfo.
     */
    private void getDid(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            did = imei;
        } else {
            did = "";
            String fakeDidIP = SNLogGlobalPrams.bipFolder + File.separator + "fake_did";

            try {
                File fakeDidFile = SNLogUtils.openFile(fakeDidIP);
                did = SNLogUtils.readStringFromFile(fakeDidFile, "\n");
                if (did.isEmpty()) {
                    generateFakeDid(fakeDidFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                did = "";
            }
        }
    }

    private void getDeviceInfo(Context context) {
        if (context == null) {
            return;
        }

        try {
            ApiCommonParams apiCommonParams = ApiCommonParams.getInstance();
            imei = apiCommonParams.getIMEI();
            // Must come after imei is set, since getDid copies it.
            getDid(context);
            pn = "";
            mac = "";
            carrier = "";
            try {
                String mImsi = apiCommonParams.getIMSI();
                // Only IMSIs of at least 5 characters give a carrier, namely their first five
                // characters; shorter or null ones leave it empty.
                if (mImsi != null && mImsi.length() >= 5) {
                    //目前我们需要的是梦网的数据，也就是mcc+mnc的数据
                    carrier = mImsi.substring(0, 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
                carrier = "";
            }

            updateNetworkInfo(context);

            appver = "";
            appid = "";
            try {
                PackageInfo packageInfo = SNPackageUtils.getPackageInfo();
                // On a lookup failure both values are reset to empty, and the user agent below
                // still gets built with empty parts.
                appver = packageInfo.versionName;
                appid = packageInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
                appver = "";
                appid = "";
            }

            useragent = appid+"/"+ appver + " (Android " + PrivacyHook.getOsVersion() + "; " + Locale.getDefault().toString() + "; " + PrivacyHook.getManufacture() + " " + PrivacyHook.getDeviceModel() + "/" + Build.PRODUCT + ")";

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Stores the screen size as width x height, for example "1080x2340".
            rp = String.format("%dx%d", metrics.widthPixels, metrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNetworkInfo(Context context) {
        if (context == null) {
            return;
        }
        // The local stays "unknown" unless a case matches, and it is stored at the end even after
        // an exception.
        String neType = "unknown";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                // Returning early skips the assignment at the end, so the previous neType stays.
                return;
            }
            NetworkInfo activeNetInfo = PrivacyHook.getActiveNetworkInfo(connMgr);
            if (activeNetInfo != null) {
                int type = activeNetInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                        neType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:

                        // A mobile network whose subtype and name match no case is reported as
                        // "mobile".
                        neType = "mobile";

                        // The 5G check comes first; subtype matching runs only when it says no.
                        if (SimaNetUtils.isConnect5G(context)) {

                            neType = "5G";

                        } else {
                            String typeName = activeNetInfo.getSubtypeName();

                            int subType = activeNetInfo.getSubtype();
                            switch (subType) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    neType = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    neType = "3G";
                                    break;
                                // 其他子类型按名称识别 3G 网络
                                default:
                                    // Names are compared case-insensitively; other names leave
                                    // "mobile" in place.
                                    if ("TD-SCDMA".equalsIgnoreCase(typeName)
                                            || "WCDMA".equalsIgnoreCase(typeName)
                                            || "CDMA2000".equalsIgnoreCase(typeName)) {
                                        neType = "3G";
                                    }
                                    break;
                                // Java switches by value, so this case and LTE still match even
                                // though they come after default.
                                case NETWORK_TYPE_NR:
                                    neType = "5G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    neType = "4G";
                                    break;

                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            SinaLog.e("updateNetworkInfo error! " + e.getMessage());
        }
        this.neType = neType;
    }

    /**
     * The type is refreshed on each call; with no context it returns the last value stored.
     */
    public String getNeType() {
        updateNetworkInfo(context);
        return this.neType;
    }

    public ISimaUploader getSimaUploader() {
        return simaUploader;
    }

    public IRequestParams getRequestParams() {
        return requestParams;
    }

    public IErrorLogCallback getErrorLogCallback() {
        return errorLogCallback;
    }

    public IUploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public void updateCommonParam(String key, Object value) {
        if (key == null) {
            return;
        }
        if (commonParams == null) {
            commonParams = new HashMap<>();
        }
        // Always true here, since a null key has already returned.
        if (key != null) {
            commonParams.put(key, value);
        }
    }

    public int getSeq() {
        // Pre-increment, so the first call after a reset returns 1, then 2, and so on.
        return ++this.seq;
    }

    protected void resetSeq() {
        this.seq = 0;
    }

    public Map<String, Object> getCommonParams() {
        return commonParams;
    }

    public LogConfig getLogConfig() {
        // Lazily creates a default LogConfig, so callers never get null.
        if (mLogConfig == null) {
            mLogConfig = new LogConfig();
        }
        return mLogConfig;
    }

    public void updateLogConfig(LogConfig logConfig) {
        // A null argument is ignored, which keeps the current config.
        if (logConfig != null) {
            this.mLogConfig = logConfig;
        }
    }

    public List<String> getFilterCodeList() {
        // Lazily creates an empty list, so callers can iterate without a null check.
        if (this.filterCodeList == null) {
            this.filterCodeList = new ArrayList<>();
        }
        return filterCodeList;
    }
}
