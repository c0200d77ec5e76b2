/*
 * Writes network and WebView timing records as space-separated lines into two files under the
 * check directory, but only while the agent configuration enables check logging. init must run
 * first: it creates the single-thread executor and queues file creation plus the header lines. The
 * public check methods do nothing while the executor is still null. Each record is built on the
 * caller's thread and then queued on that one executor, so file writes happen in submission order,
 * headers first. Network rows are derived from an HttpTransactionMeasurement, and WebView rows
 * come from the event's custom attribute JSON.
 */
package com.calridex.agent.android.harvest.checklog;

import android.content.Context;
import android.text.TextUtils;

import com.sina.simasdk.event.SIMACommonEvent;
import com.calridex.agent.android.SinaAppAgent;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @description 打印网络请求细节数据，WebView细节数据
 */
public class CheckLogHelper {
    /**
     * Stays null unless init ran with check logging enabled. The check methods treat null as "not
     * initialized" and skip logging.
     */
    private ExecutorService mExecutor;
    private String mNetFilePath;
    private String mWebViewFilePath;
    /**
     * The same separator joins the header lines and the records, so columns line up by position.
     * An empty value leaves two adjacent spaces.
     */
    private static final String SEPARATOR = " ";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class CheckLogHelperHolder {
        private static final CheckLogHelper sInstance = new CheckLogHelper();
    }

    public static CheckLogHelper getInstance() {
        return CheckLogHelperHolder.sInstance;
    }

    private CheckLogHelper() {
    }

    /**
     * If logging is disabled here, nothing is created, and later check calls stay no-ops even if
     * the flag turns on afterwards. Calling init again replaces the executor and queues the
     * headers again.
     */
    public void init(final Context context) {
        if (isEnabled()) {
            initInner(context);
        }
    }

    private void initInner(final Context context) {
        // A single thread keeps each header write ahead of every record submitted after init.
        mExecutor = Executors.newSingleThreadExecutor();
        mNetFilePath = CheckConstant.CHECK_DIR + CheckConstant.CHECK_NET_FILE;
        mWebViewFilePath = CheckConstant.CHECK_DIR + CheckConstant.CHECK_WEB_VIEW_FILE;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.makeFilePath(CheckConstant.CHECK_DIR, CheckConstant.CHECK_NET_FILE);
                FileUtils.writeNetData(mNetFilePath, TextUtils.join(SEPARATOR, CheckConstant.NET_HEADERS));
                FileUtils.makeFilePath(CheckConstant.CHECK_DIR, CheckConstant.CHECK_WEB_VIEW_FILE);
                FileUtils.writeWebViewData(mWebViewFilePath, TextUtils.join(SEPARATOR, CheckConstant.WEB_VIEW_HEADERS));
            }
        });
    }

    /**
     * Read on every call, so switching the flag off stops new records without shutting down the
     * executor.
     */
    private boolean isEnabled() {
        return SinaAppAgent.agentConfiguration.isCheckLogEnabled();
    }

    /**
     * Records only while check-log is on and init has prepared the files.
     */
    public void checkNetLog(final String type, final SIMACommonEvent event, final HttpTransactionMeasurement measurement) {
        if (isEnabled() && mExecutor != null) {
            checkNetLogInner(type, event, measurement);
        }
    }

    /**
     * The event is only null-checked; every value comes from the measurement.
     */
    private void checkNetLogInner(final String type, final SIMACommonEvent event, final HttpTransactionMeasurement measurement) {
        if (event == null || measurement == null) {
            return;
        }
        // All times are read now, on the caller's thread, so the queued record is fixed before it
        // is written.
        final long dnsStart = measurement.getDnsStartTime();
        final long dnsEnd = measurement.getDnsEndTime();
        final long tcpStart = measurement.getTcpStartTime();
        final long tcpEnd = measurement.getTcpEndTime();
        final long sslStart = measurement.getSslStartTime();//sslStartTime
        final long sslEnd = measurement.getSslEndTime();
        final long uploadStart = measurement.getUploadStartTime();//上传数据开始时间
        final long uploadEnd = measurement.getUploadEndTime();//上传完成时间
        final long requestStart = measurement.getStartTime();//请求开始时间
        final long requestEnd = measurement.getRequestEndTime();//请求结束/完成时间
        final long firstPackage = measurement.getFirstPackageTime();//此时收到服务器响应第一个包
        final long receiptEnd = measurement.getEndTime();//收到http请求响应结束时间

        // Example: request 1000 to receipt 1500, first packet 1300, upload 1150 to 1200, SSL 1080
        // to 1130, TCP 1040 to 1080, DNS 1000 to 1040. This gives download 200, response 100,
        // upload 50, SSL 50, TCP 40, DNS 40 and total 500.
        final long downLoadTime = receiptEnd - firstPackage; // 接收应答包时间，即下载时间
        final long responseTime = firstPackage - uploadEnd; // 接收到服务端第一个响应包时间
        final long requestUrlTime = receiptEnd - requestStart; // url请求时间
        final long uploadTime = uploadEnd - uploadStart; // 上传数据时间
        final long sslTime = sslEnd - sslStart; // SSL握手时间
        final long tcpTime = tcpEnd - tcpStart; // tcp建联时间
        final long dnsTime = dnsEnd - dnsStart; // 域名解析时间
        // The remainder of the total after every phase is subtracted; the example above gives 500
        // − 480 = 20. It goes negative when the phases add up to more than the total.
        final long otherTime = requestUrlTime - downLoadTime - responseTime - uploadTime - sslTime - tcpTime - dnsTime;
        final String url = measurement.getUrl();

        // 31 values, matching NET_HEADERS position by position, including the repeated uploadEnd,
        // firstPackage and receiptEnd.
        final String record = TextUtils.join(SEPARATOR, new ArrayList<Object>() {
            {
                add(type);
                add(CheckUtils.getDateTime());
                add(measurement.getRequestId());
                add(measurement.getRequestType());
                add(measurement.getMarkStart());
                add(measurement.getMarkEnd());
                add(measurement.getHost());
                add(requestStart);
                add(receiptEnd);
                add(requestUrlTime);
                add(dnsStart);
                add(dnsEnd);
                add(dnsTime);
                add(tcpStart);
                add(tcpEnd);
                add(tcpTime);
                add(sslStart);
                add(sslEnd);
                add(sslTime);
                add(uploadStart);
                add(uploadEnd);
                add(uploadTime);
                add(firstPackage);
                add(uploadEnd);
                add(responseTime);
                add(firstPackage);
                add(receiptEnd);
                add(downLoadTime);
                add(otherTime);
                add(requestEnd);
                add(url);
            }
        });
        // The record is final and captured, so the write uses exactly what was built above.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeNetData(mNetFilePath, record);
            }
        });
    }

    public void checkWebViewLog(final SIMACommonEvent event, final WebViewTransaction webViewTransaction) {
        if (isEnabled() && mExecutor != null) {
            checkWebViewLogInner(event, webViewTransaction);
        }
    }

    /**
     * Skips the row when the event or its custom attribute JSON is missing.
     */
    private void checkWebViewLogInner(final SIMACommonEvent event, final WebViewTransaction webViewTransaction) {
        if (event == null || event.getCustomAttribute() == null) {
            return;
        }
        JSONObject json = event.getCustomAttribute();
        // optString returns an empty string for an absent key, so a missing metric becomes an
        // empty column rather than dropping the row.
        final String loadTime = json.optString("load_time");
        final String responseTime = json.optString("response_time");
        final String dnsTime = json.optString("dns_time");
        final String tcpTime = json.optString("tcp_time");
        final String sslTime = json.optString("ssl_time");
        final String firstPackageTime = json.optString("firstpackage_time");
        final String interactiveTime = json.optString("interactive_time");
        final String domTime = json.optString("dom_time");
        final String renderTime = json.optString("render_time");
        final String requestUrl = json.optString("request_url");


        // 12 values matching WEB_VIEW_HEADERS, with the type column fixed to "_webView".
        final String record = TextUtils.join(SEPARATOR, new ArrayList<Object>() {
            {
                add("_webView");
                add(CheckUtils.getDateTime());
                add(loadTime);
                add(responseTime);
                add(dnsTime);
                add(tcpTime);
                add(sslTime);
                add(firstPackageTime);
                add(interactiveTime);
                add(domTime);
                add(renderTime);
                add(requestUrl);
            }
        });
        // Queued on the same executor, so it lands after the WebView header written during init.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeWebViewData(mWebViewFilePath, record);
            }
        });
    }
}
