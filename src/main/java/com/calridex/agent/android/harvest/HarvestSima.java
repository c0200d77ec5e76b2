/*
 * Turns network, WebView, JavaScript-error, ANR, crash and network-diagnosis records into SIMA
 * events tagged "apm" and sends them through the SIMA SDK. Each public entry point first reads the
 * global APM switch from the static SinaAppAgent.agentConfiguration. Most then check a per-kind
 * switch, apply a random sample rate, fill custom attributes, and dispatch the event either
 * instantly or through the non-instant path, based on the config's rule string. HTTP events pick
 * their config by matching the request URL's host and path against the configured host list. The
 * other kinds each use one LogConfig.
 */
package com.calridex.agent.android.harvest;

import android.text.TextUtils;
import android.util.Log;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.snbaselib.log.SinaLog;
import com.calridex.agent.android.ApmConfig;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.anr.ANRData;
import com.calridex.agent.android.harvest.checklog.CheckLogHelper;
import com.calridex.agent.android.harvest.crash.Crash;
import com.calridex.agent.android.instrumentation.NetDiagno;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpEventListener;
import com.calridex.agent.android.instrumentation.webview.JSAction;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;
import com.calridex.agent.android.util.Util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HarvestSima {
    /**
     * findHostConfig compares a host config's path to this with String.equals, so only the exact
     * text ".*" skips the regex match; an equivalent pattern such as "^.*$" still goes through
     * Pattern.matches.
     */
    private static final String REGEX_MATCH_ALL = ".*";
    /**
     * Holds substring keys for isExcludedUrl: a URL that contains any entry anywhere in its text
     * counts as excluded. The set is filled once by an instance initializer on an anonymous
     * subclass.
     */
    public static final HashSet<String> EXCLUDED_URLS = new HashSet<String>() {
        {
            add("crashlytics");
            add("http://api.example/?resource=log");
        }
    };

    /**
     * Success path for one HTTP transaction. The steps are the APM switch, the host config lookup,
     * network-config sampling, the shared attributes, the CheckLogHelper check and then dispatch
     * under the network config's rule.
     */
    public static void send(HttpTransactionMeasurement transactionMeasurement) {
        // These debug logs run before the APM and sampling checks, so they print even for requests
        // that are never reported.
        if (OkHttpEventListener.debug)
            Log.e("HttpMeasurement", transactionMeasurement.toString());
        if (OkHttpEventListener.debug) Log.e("total_time", transactionMeasurement.getTotalTime() + " , url = " + transactionMeasurement.getUrl());

        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }
        // A null result means the URL is empty or malformed, or no configured host/path pattern
        // matches it, and then nothing is reported.
        ApmConfig.HostConfig hostConfig = findHostConfig(transactionMeasurement.getUrl());
        if (hostConfig == null) {
            return;
        }
        // Math.random() returns a value in [0,1), so sampleRate 0.2 lets roughly 20% through: a
        // draw of 0.35 exceeds it and drops the event. Rate 1.0 keeps every event, and rate 0
        // keeps only an exact 0.0 draw.
        if (Math.random() > hostConfig.getNetworkConfig().sampleRate) {
            return;
        }
        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_network", "apm");
        setCommonEventInfo(simaCommonEvent, transactionMeasurement);
        if (OkHttpEventListener.debug) Log.e("APM_Time", "onEnd: " + (transactionMeasurement.getEndTime() - transactionMeasurement.getFirstPackageTime()));


        // CheckLogHelper receives the fully populated event before dispatch, so it sees the same
        // attributes that are sent.
        CheckLogHelper.getInstance().checkNetLog("_network", simaCommonEvent, transactionMeasurement);
        sendSimaEvent(simaCommonEvent, hostConfig.getNetworkConfig().rule);




    }

    /**
     * Error path with a caller-supplied status code and detail text. Sampling and dispatch use the
     * host's error config, not its network config. Unlike the other HTTP overloads, the debug logs
     * here only print after sampling passes.
     */
    public static void send(HttpTransactionMeasurement transactionMeasurement, int statusCode, String detail) {

        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }

        ApmConfig.HostConfig hostConfig = findHostConfig(transactionMeasurement.getUrl());
        if (hostConfig == null) {
            return;
        }

        if (Math.random() > hostConfig.getErrorConfig().sampleRate) {
            return;
        }
        if (OkHttpEventListener.debug)
            Log.e("HttpMeasurement", transactionMeasurement.toString());
        if (OkHttpEventListener.debug) Log.e("total_time", transactionMeasurement.getTotalTime() + " , url = " + transactionMeasurement.getUrl());

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_error", "apm");
        setCommonEventInfo(simaCommonEvent, transactionMeasurement);

        simaCommonEvent.setCustomAttribute("http_code", String.valueOf(statusCode));
        // In this overload error_type is always the empty string, and only http_code and detail
        // carry the failure.
        simaCommonEvent.setCustomAttribute("error_type", "");
        simaCommonEvent.setCustomAttribute("detail", detail);

        CheckLogHelper.getInstance().checkNetLog("_error", simaCommonEvent, transactionMeasurement);
        sendSimaEvent(simaCommonEvent, hostConfig.getErrorConfig().rule);


    }

    /**
     * Error path for a transaction that ended with an exception. The http_code comes from the
     * measurement itself, and the exception supplies error_type and detail.
     */
    public static void send(HttpTransactionMeasurement transactionMeasurement, Exception exception) {
        if (OkHttpEventListener.debug)
            Log.e("HttpMeasurement", transactionMeasurement.toString());
        if (OkHttpEventListener.debug) Log.e("total_time", transactionMeasurement.getTotalTime() + " , url = " + transactionMeasurement.getUrl());

        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }
        ApmConfig.HostConfig hostConfig = findHostConfig(transactionMeasurement.getUrl());
        if (hostConfig == null) {
            return;
        }

        if (Math.random() > hostConfig.getErrorConfig().sampleRate) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_error", "apm");
        setCommonEventInfo(simaCommonEvent, transactionMeasurement);

        int statusCode = transactionMeasurement.getStatusCode();

        String httpCode = "";
        // A status of 0 or below, for example a measurement that never recorded a response code,
        // is reported as an empty http_code rather than "0".
        if (statusCode > 0) {
            httpCode = String.valueOf(statusCode);
        }
        simaCommonEvent.setCustomAttribute("http_code", httpCode);

        // With a null exception, error_type and detail are not set at all, so the event lacks
        // those keys instead of holding empty values.
        if (null != exception) {
            simaCommonEvent.setCustomAttribute("error_type", exception.getClass().getSimpleName());
            simaCommonEvent.setCustomAttribute("detail", exception.getMessage() != null ? exception.getMessage() : "");
        }

        CheckLogHelper.getInstance().checkNetLog("_error", simaCommonEvent, transactionMeasurement);
        sendSimaEvent(simaCommonEvent, hostConfig.getErrorConfig().rule);


    }

    /**
     * Fills the attributes shared by all three HTTP overloads. The timestamps are passed through
     * exactly as the measurement getters return them, with no clamping or conversion.
     */
    private static void setCommonEventInfo(SIMACommonEvent simaCommonEvent, HttpTransactionMeasurement transactionMeasurement) {
        simaCommonEvent.setEventMethod("sys");

        // 请求开始时间
        simaCommonEvent.setCustomAttribute("request_stime", transactionMeasurement.getStartTime());
        // 请求结束时间
        simaCommonEvent.setCustomAttribute("request_etime", transactionMeasurement.getRequestEndTime());
        // DNS 开始时间
        simaCommonEvent.setCustomAttribute("dns_stime", transactionMeasurement.getDnsStartTime());
        // DNS 结束时间
        simaCommonEvent.setCustomAttribute("dns_etime", transactionMeasurement.getDnsEndTime());
        // TCP 开始时间
        simaCommonEvent.setCustomAttribute("tcp_stime", transactionMeasurement.getTcpStartTime());
        // TCP 结束时间
        simaCommonEvent.setCustomAttribute("tcp_etime", transactionMeasurement.getTcpEndTime());
        // ssl 开始时间
        simaCommonEvent.setCustomAttribute("ssl_stime", transactionMeasurement.getSslStartTime());
        // ssl 结束时间
        simaCommonEvent.setCustomAttribute("ssl_etime", transactionMeasurement.getSslEndTime());
        // upload 开始时间
        simaCommonEvent.setCustomAttribute("upload_stime", transactionMeasurement.getUploadStartTime());
        // upload 结束时间
        simaCommonEvent.setCustomAttribute("upload_etime", transactionMeasurement.getUploadEndTime());
        //  接收到第一个字节的首包时间
        simaCommonEvent.setCustomAttribute("firstpackage_time", transactionMeasurement.getFirstPackageTime());
        //  接收完毕全部响应数据的结束时间
        simaCommonEvent.setCustomAttribute("receipt_etime", transactionMeasurement.getEndTime());

        simaCommonEvent.setCustomAttribute("request_url", transactionMeasurement.getUrl());
        simaCommonEvent.setCustomAttribute("data_size", transactionMeasurement.getBytesReceived());
        // dnsaddress holds the host name, and addInetIpInfo then resolves that same host again on
        // the calling thread.
        simaCommonEvent.setCustomAttribute("dnsaddress", transactionMeasurement.getHost());
        addInetIpInfo(simaCommonEvent, transactionMeasurement.getHost());
        simaCommonEvent.setCustomAttribute("request_ip", transactionMeasurement.getRequestIp());
        simaCommonEvent.setCustomAttribute("dns_policy", transactionMeasurement.getDnsPolicy());
        // clientip and servertime come from the agent configuration, not from this transaction.
        simaCommonEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
        simaCommonEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());
        // If the header value cannot be turned into a JSONObject, the constructor throws, and the
        // catch records an empty string so the key is still present.
        try {
            simaCommonEvent.setCustomAttribute("response_header", new JSONObject(transactionMeasurement.getResponseHeader()));
        } catch (Exception e) {
            simaCommonEvent.setCustomAttribute("response_header", "");
        }
        String localDns = PrivacyHook.getLocalDns();
        simaCommonEvent.setCustomAttribute("local_dns", localDns);


        // The response body is attached only when the URL contains one of the configured
        // response-API substrings; otherwise the key is absent.
        if (isIncludedResponseUrl(transactionMeasurement.getUrl())) {
            simaCommonEvent.setCustomAttribute("response_body", transactionMeasurement.getResponseBody());
        }
        simaCommonEvent.setCustomAttribute("request_id", transactionMeasurement.getRequestId());

        try {
            simaCommonEvent.setCustomAttribute("request_header", new JSONObject(transactionMeasurement.getRequestHeader()));
        } catch (Exception e) {
            simaCommonEvent.setCustomAttribute("request_header", "");
        }


    }

    /**
     * 获取域名IP
     * @param host
     */
    private static void addInetIpInfo(SIMACommonEvent simaCommonEvent, String host) {
        // Resolves every address for the host with InetAddress.getAllByName, which may block on
        // DNS. serverip gets all addresses joined by "|", while pingip and pingip_v6 get the first
        // IPv4 and the first IPv6 address found.
        try {
            Map<String, String> ipMap = new HashMap<>();
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses != null && addresses.length > 0) {
                StringBuilder ipStr = new StringBuilder();
                for (InetAddress address : addresses) {
                    ipStr.append(address.getHostAddress()).append("|");
                    //每种类型只取第一个ip
                    if (!ipMap.containsKey("pingip") && address instanceof Inet4Address) {
                        ipMap.put("pingip", address.getHostAddress());
                    }
                    if (!ipMap.containsKey("pingip_v6") && address instanceof Inet6Address) {
                        ipMap.put("pingip_v6", address.getHostAddress());
                    }
                }
                if (ipStr.length() > 1) {
                    simaCommonEvent.setCustomAttribute("serverip", ipStr.substring(0, ipStr.length() - 1));
                }
                if (OkHttpEventListener.debug)
                    Log.e("APM_IPInfo", ipMap.toString() + " ||serverIp: " + ipStr);
            }
            // Both ping keys are always written once resolution succeeds, even when no address of
            // that family was found. A failed lookup jumps to the catch and sets none of serverip,
            // pingip or pingip_v6.
            simaCommonEvent.setCustomAttribute("pingip", Util.replaceNullorEmpty(ipMap.get("pingip")));
            simaCommonEvent.setCustomAttribute("pingip_v6", Util.replaceNullorEmpty(ipMap.get("pingip_v6")));
        } catch (Exception e) {
            SinaLog.e(e, "SIMAEvent addInetIpInfo error.");
            e.printStackTrace();
        }
    }

    /**
     * Only the exact, case-sensitive rule "instant" sends right away. Any other value, including
     * null or "Instant", goes to the non-instant path.
     */
    private static void sendSimaEvent(SIMACommonEvent simaCommonEvent, String rule) {
        if ("instant".equals(rule)) {
            simaCommonEvent.sendtoAll();
        } else {
            simaCommonEvent.sendtoAllNonInstant();
        }
    }


    /**
     * Reports an empty or null URL as excluded, and otherwise returns true on the first
     * EXCLUDED_URLS key that the URL contains.
     */
    private static boolean isExcludedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        for (String key : EXCLUDED_URLS) {
            if (url.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first host config in list order whose host regex matches the whole URL host and
     * whose path is ".*" or a regex matching the whole URL file part. Because of that order,
     * earlier entries shadow later ones that would also match.
     */
    private static ApmConfig.HostConfig findHostConfig(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<ApmConfig.HostConfig> hostConfigs = SinaAppAgent.agentConfiguration.getHostConfigList();
        if (hostConfigs == null || hostConfigs.isEmpty()) {
            return null;
        }

        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            String path = urlObj.getFile();

            for (ApmConfig.HostConfig hostConfig : hostConfigs) {
                // Pattern.matches compiles the configured regex on every call and needs a full
                // match. A host pattern like "b.com" does not match "a.b.com".
                if (Pattern.matches(hostConfig.host, host)) {
                    if (REGEX_MATCH_ALL.equals(hostConfig.path)) {
                        return hostConfig;
                    } else {
                        if(Pattern.matches(hostConfig.path, path)) {
                            return hostConfig;
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Both a malformed URL and an invalid configured regex land here; the loop stops and
            // the method returns null, so the transaction is not reported.
            SinaLog.e("url error: " + e.getMessage());
        }
        return null;

    }

    /**
     * Substring test against the configured response-API URLs. A null or empty set means no
     * response body is ever attached.
     */
    public static boolean isIncludedResponseUrl(String url) {
        Set<String> responseApiUrls = SinaAppAgent.agentConfiguration.getApmResponseApiUrl();

        if (responseApiUrls == null || responseApiUrls.size() == 0) {
            return false;
        }

        for (String responseUrl : responseApiUrls) {
            if (url.contains(responseUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the host and joins all its addresses with "|". It returns the host name itself when
     * the lookup throws or produces nothing.
     */
    private static String getServerIp(String host) {
        try {
            StringBuilder ipStr = new StringBuilder();

            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                ipStr.append(address.getHostAddress()).append("|");
            }
            if (ipStr.length() > 1) {
                return ipStr.substring(0, ipStr.length() - 1).toString();
            }
        } catch (Exception e) {
            return host;
        }
        return host;
    }

    /**
     * ANR path, gated by both the APM switch and the ANR switch. If the ANR LogConfig is null,
     * sampling is skipped and the event is always sent.
     */
    public static void send(ANRData anrData) {
        if (!SinaAppAgent.agentConfiguration.isAPMEnable() || !(SinaAppAgent.agentConfiguration.isANREnable())) {
            return;
        }

        ApmConfig.LogConfig logConfig = SinaAppAgent.agentConfiguration.getAnrConfig();

        if (logConfig != null && Math.random() > logConfig.sampleRate) {
            return;
        }


        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_anr", "apm");
        simaCommonEvent.setEventMethod("sys");


        // limited_time records the configured timeout interval as a string, next to the ANR thread
        // stack and detail.
        simaCommonEvent.setCustomAttribute("limited_time", String.valueOf(SinaAppAgent.agentConfiguration.getTimeoutInterval()));
        simaCommonEvent.setCustomAttribute("thread_stack", anrData.getThread());

        simaCommonEvent.setCustomAttribute("detail", anrData.getDetail());


        if (logConfig != null) {
            if ("instant".equals(logConfig.rule)) {
                simaCommonEvent.sendtoAll();
            } else {
                simaCommonEvent.sendtoAllNonInstant();
            }
        } else {
            // Without an ANR config the event is sent instantly, while the WebView, JS-error and
            // net-diagnosis paths fall back to non-instant.
            simaCommonEvent.sendtoAll();
        }


    }


    /**
     * WebView page-load path. A null transaction, a disabled switch or a failed sample drops it.
     */
    public static void send(WebViewTransaction transaction) {

        if (transaction == null) return;

        if (!SinaAppAgent.agentConfiguration.isAPMEnable() || !(SinaAppAgent.agentConfiguration.isWebviewEnable())) {
            return;
        }

        ApmConfig.LogConfig logConfig = SinaAppAgent.agentConfiguration.getWebviewConfig();

        if (logConfig != null && Math.random() > logConfig.sampleRate) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_webview", "apm");
        simaCommonEvent.setEventMethod("sys");


        simaCommonEvent.setCustomAttribute("request_url", transaction.getUrl());
        // Negative durations are clamped to 0 before being turned into strings. For example, a
        // response time of -1 is sent as "0".
        simaCommonEvent.setCustomAttribute("response_time", String.valueOf(Math.max(transaction.getResponseTime(), 0)));
        simaCommonEvent.setCustomAttribute("load_time", String.valueOf(Math.max(transaction.getLoadTime(), 0)));
        simaCommonEvent.setCustomAttribute("dns_time", String.valueOf(Math.max(transaction.getDnsTime(), 0)));
        simaCommonEvent.setCustomAttribute("tcp_time", String.valueOf(Math.max(transaction.getTcpTime(), 0)));
        // ssl_time is always the integer 0 here, unlike the string values of the other timing
        // fields.
        simaCommonEvent.setCustomAttribute("ssl_time", 0);
        simaCommonEvent.setCustomAttribute("firstpackage_time", String.valueOf(Math.max(transaction.getFirstPackageTime(), 0)));
        simaCommonEvent.setCustomAttribute("interactive_time", String.valueOf(Math.max(transaction.getInteractiveTime(), 0)));
        simaCommonEvent.setCustomAttribute("dom_time", String.valueOf(Math.max(transaction.getDomTime(), 0)));
        simaCommonEvent.setCustomAttribute("render_time", String.valueOf(Math.max(transaction.getRenderTime(), 0)));

        /**
         * 加字段常规检查
         */
        CheckLogHelper.getInstance().checkWebViewLog(simaCommonEvent, transaction);

        // The CheckLogHelper check above runs first, and the event is then sent by rule, falling
        // back to non-instant when there is no config.
        if (logConfig != null) {
            if ("instant".equals(logConfig.rule)) {
                simaCommonEvent.sendtoAll();
            } else {
                simaCommonEvent.sendtoAllNonInstant();
            }
        } else {
            simaCommonEvent.sendtoAllNonInstant();
        }

    }




    /**
     * JavaScript error path inside a WebView. It carries the URL, line, column and message, and a
     * null message becomes an empty detail.
     */
    public static void send(JSAction jsAction) {

        if (jsAction == null) return;

        if (!SinaAppAgent.agentConfiguration.isAPMEnable() || !(SinaAppAgent.agentConfiguration.isWebviewErrorEnable())) {
            return;
        }

        ApmConfig.LogConfig logConfig = SinaAppAgent.agentConfiguration.getWebviewErrorConfig();

        if (logConfig != null && Math.random() > logConfig.sampleRate) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_webview_error", "apm");
        simaCommonEvent.setEventMethod("sys");

        simaCommonEvent.setCustomAttribute("request_url", jsAction.getUrl());
        simaCommonEvent.setCustomAttribute("line", String.valueOf(jsAction.getLine()));
        simaCommonEvent.setCustomAttribute("col", String.valueOf(jsAction.getColumn()));
        simaCommonEvent.setCustomAttribute("detail", jsAction.getMessage() == null ? "" : jsAction.getMessage());


        if (logConfig != null) {
            if ("instant".equals(logConfig.rule)) {
                simaCommonEvent.sendtoAll();
            } else {
                simaCommonEvent.sendtoAllNonInstant();
            }
        } else {
            simaCommonEvent.sendtoAllNonInstant();
        }

    }

    /**
     * java 客户端异常
     *
     * @param crash
     */
    public static void send(Crash crash) {

        // Crashes are not sent here. The event is only saved into the instant or non-instant cache
        // table chosen by the rule, and the non-instant table is used when there is no config.
        if (crash == null) return;

        if (!SinaAppAgent.agentConfiguration.isAPMEnable() || !(SinaAppAgent.agentConfiguration.isCrashEnable())) {

            return;
        }

        ApmConfig.LogConfig logConfig = SinaAppAgent.agentConfiguration.getCrashConfig();

        if (logConfig != null && Math.random() > logConfig.sampleRate) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_crash", "apm");
        simaCommonEvent.setEventMethod("sys");

        // crash.getExceptionInfo() is dereferenced without a check, so the Crash must carry
        // exception info by the time it reaches this point.
        simaCommonEvent.setCustomAttribute("name", crash.getExceptionInfo().getClassName());
        simaCommonEvent.setCustomAttribute("cause", crash.getExceptionInfo().getMessage());
        simaCommonEvent.setCustomAttribute("thread_stack", crash.getStack());
        simaCommonEvent.setCustomAttribute("servertime", SinaAppAgent.agentConfiguration.getServerTime());

        //保存Crash 并上报日志
        if (logConfig != null) {
            if ("instant".equals(logConfig.rule)) {
                InstantTable.getInstance().save(simaCommonEvent);
            } else {
                NonInstantTable.getInstance().save(simaCommonEvent);
            }
        } else {
            NonInstantTable.getInstance().save(simaCommonEvent);
        }

    }

    /**
     * Network diagnosis path, reporting the domain, the type, the small and large ping results and
     * the traceroute output, along with the client IP.
     */
    public static void send(NetDiagno netDiagno) {

        if (netDiagno == null) return;


        if (!SinaAppAgent.agentConfiguration.isAPMEnable() || !(SinaAppAgent.agentConfiguration.isNetdiagnoEnable())) {
            return;
        }

        ApmConfig.LogConfig logConfig = SinaAppAgent.agentConfiguration.getNetdiagnoConfig();

        if (logConfig != null && Math.random() > logConfig.sampleRate) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_netdiagno", "apm");
        simaCommonEvent.setEventMethod("sys");

        simaCommonEvent.setCustomAttribute("domain", netDiagno.getDomain());
        simaCommonEvent.setCustomAttribute("type", netDiagno.getType());
        simaCommonEvent.setCustomAttribute("clientip", SinaAppAgent.agentConfiguration.getClientIp());
        simaCommonEvent.setCustomAttribute("ping_small", netDiagno.getPingSmall());
        simaCommonEvent.setCustomAttribute("ping_big", netDiagno.getPingBig());
        simaCommonEvent.setCustomAttribute("traceroute", netDiagno.getTraceroute());
        // A null global seId is sent as an empty string so the key is always present.
        String seId = "";
        if (SNLogGlobalPrams.getInstance().seId != null) {
            seId = SNLogGlobalPrams.getInstance().seId;
        }
        simaCommonEvent.setCustomAttribute("seId", seId);

        if (logConfig != null) {
            if ("instant".equals(logConfig.rule)) {
                simaCommonEvent.sendtoAll();
            } else {
                simaCommonEvent.sendtoAllNonInstant();
            }
        } else {
            simaCommonEvent.sendtoAllNonInstant();
        }

    }

    /**
     * Sends a ping failure for a domain. It skips any per-kind switch and sampling, always sends
     * instantly, and leaves out msg when the message is empty.
     */
    public static void sendPingError(String domain, String message) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }

        if (!SinaAppAgent.agentConfiguration.isAPMEnable()) {
            return;
        }

        SIMACommonEvent simaCommonEvent = new SIMACommonEvent("_code", "apm");
        simaCommonEvent.setEventMethod("sys");

        simaCommonEvent.setCustomAttribute("ping", domain);

        if (!TextUtils.isEmpty(message)) {
            simaCommonEvent.setCustomAttribute("msg", message);
        }

        simaCommonEvent.sendtoAll();
    }

}
