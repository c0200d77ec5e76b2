/*
 * Supplies settings to the SIMA logging SDK as SNLogManagerCore's setup listener. onConfigSetup
 * fills the SIMAConfig it is handed with the user id, server URL, session id, pk and uk values,
 * channel, device id and an extra JSON field. It also sets the consent flag, an error-log
 * callback, a filter code list and a log config parsed from the JSON below. The user id comes from
 * stored login data. Every other value is a literal here or is read at call time from resources,
 * preferences or utility classes.
 */
package com.sina.heimao.simalog;

import com.google.gson.Gson;
import com.sina.heimao.BuildConfig;
import com.sina.heimao.R;
import com.sina.heimao.WXApplication;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.tool.LogUtils;
import com.sina.heimao.utils.HeimaoChannel;
import com.sina.simasdk.IErrorLogCallback;
import com.sina.simasdk.bean.LogConfig;
import com.sina.simasdk.bean.SIMAConfig;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.sima.SIMALogger;
import com.sina.snbaselib.GsonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimaConfigHelper implements SNLogManagerCore.SimaConfigSetupListener {

    private static final String SIMA_PK_VALUE = "300100";
    /**
     * Built once when the class loads, from the build's version name with "heimao_" in front.
     */
    private static final String SIMA_UK_VALUE = "heimao_" + BuildConfig.VERSION_NAME;

    /**
     * Parsed into a LogConfig by GsonUtil on every onConfigSetup. All four objects share the same
     * keys; rate is added to the non-instant ones, and switchOn and expireTime to the error ones.
     */
    private String DEFAULT_SIMA_CONF_JSON = "{" +
            "\"instantNormal\":{" +
            "\"uploadStepNum\":20," +
            "\"deleteStep\":\"0.1\"," +
            "\"uploadStepTime\":5," +
            "\"retry\":5," +
            "\"maxNum\":1000" +
            "}," +
            "\"nonInstantNormal\":{" +
            "\"uploadStepNum\":20," +
            "\"deleteStep\":\"0.1\"," +
            "\"uploadStepTime\":5," +
            "\"retry\":5," +
            "\"maxNum\":1000," +
            "\"rate\":0.8" +
            "}," +
            "\"instantError\":{" +
            "\"uploadStepNum\":50," +
            "\"deleteStep\":\"0.1\"," +
            "\"uploadStepTime\":5," +
            "\"retry\":5," +
            "\"maxNum\":10000," +
            "\"switchOn\":0," +
            "\"expireTime\":259200000" +
            "}," +
            "\"nonInstantError\":{" +
            "\"uploadStepNum\":50," +
            "\"deleteStep\":\"0.1\"," +
            "\"uploadStepTime\":5," +
            "\"retry\":5," +
            "\"maxNum\":10000," +
            "\"rate\":0.1," +
            "\"switchOn\":0," +
            "\"expireTime\":259200000" +
            "}}";

    @Override
    public void onConfigSetup(SIMAConfig config) {
        // The outer catch swallows any exception from setup, so none reaches the SDK that calls
        // this listener.
        try {
            String uId = "";
            // Missing or unparsable login_data, or data without a uid field, raises JSONException,
            // and uId stays "".
            try {
                String loginConfig = SharedPreferenceUtil.getStringPref(WXApplication.getAppContext(),
                        "login_data", "");
                JSONObject jo = new JSONObject(loginConfig);
                uId = jo.getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent through ext as the one-entry JSON object {"build":"2.9.10"} once Gson
            // serialises the map.
            final String buildStr = "2.9.10";
            Map<String, String> ext = new HashMap<>();
            ext.put("build", buildStr);
            SIMALogger.setIsUseNewThreadPool(true);
            // Setters run in chain order, so an exception thrown by a later call leaves the
            // earlier values applied and the rest unset. Consent is the negation of
            // isPrivateParamForbidden, whose default of true means no consent until that
            // preference is stored as false.
            config.setUid(uId)
                    .setFullUrl(WXApplication.getAppContext().getString(R.string.sima_log_server))
                    .setLbs("")
                    .setSeId(NewsUrlUtil.getApiSessionId())//sessionId
                    .setPk(SIMA_PK_VALUE)
                    .setUk(SIMA_UK_VALUE)
                    .setChwm(HeimaoChannel.channelStr)
                    .setAppKey("heimaotousu")
                    .setDeviceid(LogUtils.getNewDeviceId(WXApplication.getAppContext()))
                    .setFrom("heimaotousu")
                    .isUseBigLogConfig(true)
                    .setDebug(false)
                    .setExt(new Gson().toJson(ext, HashMap.class))
                    .setAsync(true)
                    .setUserAgreeProtocol(!SharedPreferenceUtil.getBooleanPref(WXApplication.getAppContext(),
                            "isPrivateParamForbidden", true))
                    .setErrorLogCallback(new IErrorLogCallback() {
                        @Override
                        public void onDeleteLogReport(String eventTime, Map<String, Object> logMap) {

                        }

                        @Override
                        public void onErrorLogReport(String ext1, Map<String, String> errMap) {

                        }
                    })
                    .setFilterCodeList(Arrays.asList(new String[]{"413"}))
                    .setLogConfig(GsonUtil.parse(DEFAULT_SIMA_CONF_JSON, LogConfig.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
