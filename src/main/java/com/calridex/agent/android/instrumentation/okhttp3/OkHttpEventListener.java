/*
 * Records the timing and size of one OkHttp call into a TransactionState, filling DNS, TCP, TLS,
 * upload, first-byte and byte-count fields as OkHttp fires each event. callStart registers the
 * listener in a static registry so the same call's interceptor can find it through forCall and
 * report body bytes, the response body and the final outcome. The three finishing paths
 * (callFailed, apmResponseEnd and apmResponseFailed) meet in onEnd, which runs once and either
 * sends a measurement through HarvestSima or hands the response to OkHttp3TransactionStateUtil.
 * With debug on, static counters and a map of in-flight states let dumpMap list calls that started
 * but never ended.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.text.TextUtils;
import android.util.Log;

import com.sina.snbaselib.log.SinaLog;
import com.calridex.agent.android.Agent;
import com.calridex.agent.android.api.common.TransactionData;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.TransactionState;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;
import com.calridex.agent.android.util.ExceptionHelper;
import com.calridex.agent.android.util.HttpMeasurementUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Because ended is never reset, one listener reports at most one call; a second call routed
 * through the same instance would record events but could not end.
 */
public class OkHttpEventListener extends EventListener {


    /**
     * Incremented only while debug is on, once per callStart and once per onEnd, so dumpMap can
     * compare how many calls began against how many finished.
     */
    public static AtomicInteger callStartCount = new AtomicInteger(0);
    public static AtomicInteger callEndCount = new AtomicInteger(0);

    /**
     * Debug-only registry of in-flight transaction states, keyed by String.valueOf(hashCode()) of
     * the owning listener; it is a plain HashMap, so each read and write here is wrapped in
     * synchronized(mapLock), and volatile supports the double-checked creation in the constructor.
     */
    public static volatile Map<String, TransactionState> map;
    public static Object mapLock = new Object();

    /**
     * Set once by onEnd; volatile so a thread entering onEnd sees that an earlier end on another
     * thread already claimed the report.
     */
    private volatile boolean ended = false;
    /**
     * Created per listener and mutated by every event callback, then turned into TransactionData
     * or a measurement when the call ends.
     */
    private TransactionState transactionState;

    /**
     * The listener of each running call, so the network interceptor of the same call can reach it.
     */
    private static final Map<Call, OkHttpEventListener> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Kept from callStart because the interceptor finishing paths pass only a Request, and onEnd
     * needs the Call to remove the registry entry.
     */
    private Call mCall;

    public static boolean debug = false;


    public static int MIN_SKIP_VALUE = 1 * 1024 * 1024;

    /**
     * Optional; while it is null, connectionAcquired leaves the DNS policy unset.
     */
    private OKHttpDnsCallback okHttpDnsCallback;

    public static String flag = "flag_8";


    /**
     * Each listener owns one TransactionState. The shared map is created when debug is on, at
     * construction or at the first call start.
     */
    public OkHttpEventListener() {
        transactionState = new TransactionState();
        if (debug) {
            // 初始化map
            if (map == null) {
                synchronized (mapLock) {
                    if (map == null) {
                        // Initial capacity of 1000 entries, sized for many concurrent debug calls
                        // before rehashing.
                        map = new HashMap<String, TransactionState>(1000);
                    }
                }
            }
            Log.e("OkHttpApmInterceptor", "listener_hash construct =  " + hashCode());
        }
    }


    /**
     * The listener of a call that has started and not yet ended, else null.
     */
    public static OkHttpEventListener forCall(Call call) {
        // ConcurrentHashMap rejects a null key with a NullPointerException, so a null call is
        // answered with null before the lookup.
        return call == null ? null : LISTENERS.get(call);
    }

    @Override
    public void callStart(final Call call) {
        mCall = call;
        // Registered before any other work so the interceptor, which runs after callStart, can
        // already find this listener.
        LISTENERS.put(call, this);
        // Only fills URL, method and network fields when none are recorded yet; connectStart
        // refreshes them unconditionally.
        if (TextUtils.isEmpty(transactionState.getUrl()))
            setCommon(call);

        try {
            // Header access is wrapped so a failure while collecting metrics is logged instead of
            // escaping into OkHttp's call.
            transactionState.setRequestHeader(call.request().headers().toMultimap());
            transactionState.setRequestId(call.request().header("SN-REQID"));
        } catch (Exception e) {
            if (debug) {
                Log.e("call_start", "fetch req_id,request_header error");
            }
            SinaLog.e(e, "fetch req_id,request_header error");
        }
        transactionState.markStart();
        transactionState.setRequestType("okhttp");
        if (debug) {
            int startIndex = callStartCount.getAndIncrement();
            Log.e("call_state_start", " startIndex = " + startIndex + " , " + ((call.request().url() == null) ? null : call.request().url().toString()));
            synchronized (mapLock) {
                // Entries are keyed by this listener's hashCode as a string. onEnd removes the
                // entry only when end() returns data and the response is null. The map is made
                // here too when debug was turned on after this listener was built.
                if (map == null) {
                    map = new HashMap<String, TransactionState>(1000);
                }
                map.put(String.valueOf(hashCode()), transactionState);
            }
            transactionState.methodstack.append("callStart -> ");
            try {
                Okhttp3SimaUtil.logOkhttp(call.request().url().toString(), "start", startIndex);

            } catch (Exception e) {
                SinaLog.e(e, "Okhttp3SimaUtil.logOkhttp exception.");
                e.printStackTrace();
            }
            log(System.currentTimeMillis() + " : callStart");
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Start time is stamped again at connectStart and requestHeadersStart, so a call that
        // reuses a pooled connection, skipping DNS and connect events, still gets a start time.
        transactionState.setStartTime(System.currentTimeMillis());
        transactionState.setDnsStartTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(transactionState.getUrl()))
            setCommon(call);
        if (debug) {
            log(System.currentTimeMillis() + " : dnsStart");
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
        if (debug) {
            log(System.currentTimeMillis() + " : dnsEnd");
        }
        transactionState.setDnsEndTime(System.currentTimeMillis());
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        transactionState.setStartTime(System.currentTimeMillis());
        if (debug) {
            log(System.currentTimeMillis() + " : connectStart");
        }
        transactionState.setTcpStartTime(System.currentTimeMillis());
        // Unlike the other events, this overwrites URL, method, carrier and WAN type every time a
        // new connection attempt begins.
        setCommon(call);
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        if (debug) {
            log(System.currentTimeMillis() + " : secureConnectStart");
        }
        transactionState.setSslStartTime(System.currentTimeMillis());
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (debug) {
            log(System.currentTimeMillis() + " : secureConnectEnd");
        }
        transactionState.setSslEndTime(System.currentTimeMillis());

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {

        if (debug) {
            log(System.currentTimeMillis() + " : connectEnd");
        }
        // OkHttp reports secureConnectEnd before connectEnd, so the TCP interval ending here also
        // spans the TLS handshake.
        transactionState.setTcpEndTime(System.currentTimeMillis());
    }

    /**
     * Not the end of the call: OkHttp may still succeed on another route. callFailed ends it when
     * no route does.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (debug) {
            transactionState.methodstack.append("connectFailed -> ");
            log(System.currentTimeMillis() + " : connectFailed");
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (debug) {
            transactionState.methodstack.append("connectionAcquired -> ");

            log(System.currentTimeMillis() + " : connectionAcquired");
        }
        try {
            // Failures reading the route or DNS are swallowed so a missing policy never breaks the
            // call.
            Dns dns = connection.route().address().dns();
            if (dns != null) {
                if (okHttpDnsCallback != null) {
                    transactionState.setDnsPolicy(okHttpDnsCallback.getDnsPolicy(dns));
                }
            }
        } catch (Exception e) {
            log("get Dns policy error");
        }
        try {
            // connectionAcquired also fires for a pooled connection, so the remote IP is recorded
            // even when no connect events occurred.
            transactionState.setRequestIp(connection.route().socketAddress().getAddress().getHostAddress());
        } catch (Exception e) {
            log("get requestIp error");
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (debug) {
            transactionState.methodstack.append("connectionReleased -> ");
            log(System.currentTimeMillis() + " : connectionReleased");
        }
    }


    @Override
    public void requestHeadersStart(Call call) {
        transactionState.setStartTime(System.currentTimeMillis());
        transactionState.setUploadStartTime(System.currentTimeMillis());
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("requestHeadersStart -> ");

            log(System.currentTimeMillis() + " : requestHeadersStart");
        }
        if (TextUtils.isEmpty(transactionState.getUrl()))
            setCommon(call);
    }


    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (debug) {
            log("SN-REQID = " + request.header("SN-REQID"));
            transactionState.methodstack.append("requestHeadersEnd -> ");

            log(System.currentTimeMillis() + " : requestHeadersEnd");
        }
        // For a request without a body this is the final upload end; requestBodyEnd overwrites it
        // when a body is written.
        transactionState.setUploadEndTime(System.currentTimeMillis());
    }

    @Override
    public void requestBodyStart(Call call) {
        if (debug) {
            transactionState.methodstack.append("requestBodyStart -> ");
            log(System.currentTimeMillis() + " : requestBodyStart");
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("requestBodyEnd -> ");
            log(System.currentTimeMillis() + " : requestBodyEnd");
        }
        transactionState.setUploadEndTime(System.currentTimeMillis());
        transactionState.setBytesSent(byteCount);
        // Provisional value; onEnd overwrites the request end time with the shared end timestamp.
        transactionState.setRequestEndTime(System.currentTimeMillis());
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (debug) {
            log("SN-REQID = " + call.request().header("SN-REQID"));
            transactionState.methodstack.append("responseHeadersStart -> ");
            log(System.currentTimeMillis() + " : responseHeadersStart");
        }

        // First-byte time is stamped here and stamped again at responseHeadersEnd and by
        // byteRead(0), each with the current time.
        transactionState.setFirstPackageTime(System.currentTimeMillis());

    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (debug) {
            transactionState.methodstack.append("responseHeadersEnd -> ");
            log(System.currentTimeMillis() + " : responseHeadersEnd");
        }
        // Response inspection is skipped once the state reports complete, so a state already
        // finished elsewhere is not re-inspected.
        if (!transactionState.isComplete()) {
            OkHttp3TransactionStateUtil.inspectAndInstrumentResponse4EventListener(transactionState, response);
        }
        transactionState.setFirstPackageTime(System.currentTimeMillis());

    }

    @Override
    public void responseBodyStart(Call call) {
        if (debug) {
            transactionState.methodstack.append("responseBodyStart -> ");

            log(System.currentTimeMillis() + " : responseBodyStart");
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (debug) {
            transactionState.methodstack.append("responseBodyEnd -> ");

            log(System.currentTimeMillis() + " : responseBodyEnd byteCount = " + byteCount);
        }
        // Stores the body length OkHttp counted; apmResponseEnd later sets the same field from the
        // interceptor's count.
        transactionState.setBytesReceived(byteCount);
    }

    /**
     * Does not call onEnd. A successful call is finished through apmResponseEnd from the
     * interceptor; a call the network never saw (a cache hit) is only forgotten here.
     */
    @Override
    public void callEnd(Call call) {
        // Only drops the registry entry; reporting is left to the interceptor paths or to
        // callFailed.
        LISTENERS.remove(call);
        if (debug) {
            log(System.currentTimeMillis() + " : callEnd");
        }
    }


    public void onInterceptorResponseReturn(Response response) {
        try {
            if (debug) {
                transactionState.methodstack.append("onInterceptorResponseReturn -> ");
                log(System.currentTimeMillis() + " : onInterceptorResponseReturn");
            }
            // Exceptions are printed and swallowed so reading the body for metrics cannot fail the
            // response handed back to the caller.
            OkHttp3TransactionStateUtil.setResponseBody(transactionState, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void callFailed(Call call, IOException ioe) {
        if (debug) {
            transactionState.methodstack.append("callFailed -> ");

            log(System.currentTimeMillis() + " : callFailed");
        }

        // The error code is set before onEnd because a null response makes onEnd convert and send
        // the state, which should carry the code.
        int errorCode = ExceptionHelper.exceptionToErrorCode(ioe);
        transactionState.setErrorCode(errorCode);
        onEnd(call.request(), null, ioe);

    }

    /**
     * Runs at most once per listener. callFailed, apmResponseEnd and apmResponseFailed all end
     * here, and whichever comes first wins.
     */
    private void onEnd(final Request request, Response response, Exception e) {
        if (debug) {
            Log.e("OkHttpApmInterceptor", "onEnd --> ended = " + ended);
        }
        // The first caller flips ended and every later caller returns here, so failure and success
        // paths racing on one call yield one report.
        if (ended) {
            return;
        }
        ended = true;
        if (mCall != null) {
            LISTENERS.remove(mCall);
        }

        // One timestamp is used for both the request end and the transaction end so the two fields
        // agree exactly.
        long endTime = System.currentTimeMillis();
        transactionState.markEnd();

        if (debug) {
            int endIndex = callEndCount.getAndIncrement();
            Log.e("call_state_end", " endIndex = " + endIndex + " , " + transactionState.getUrl());
            try {
                Okhttp3SimaUtil.logOkhttp(transactionState.getUrl(), "onEnd", "x", endIndex);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            transactionState.methodstack.append("onEnd -> " + transactionState.id);
            Log.e("OkHttpApmInterceptor", "onEnd --> allready append id = " + transactionState.id);

        }


        transactionState.setRequestEndTime(endTime);
        transactionState.setEndTime(endTime);

        // With no response the state is converted and sent directly; with a response, reporting is
        // delegated to OkHttp3TransactionStateUtil, keyed by this listener's hash.
        if (response == null) {
            // end() may return null, in which case nothing is sent and the debug map entry stays.
            TransactionData transactionData = transactionState.end();
            if (transactionData != null) {
                if (debug) {
                    int get = callEndCount.get();
                    try {
                        Okhttp3SimaUtil.logOkhttp(transactionState.getUrl(), "end", "1", get);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    synchronized (mapLock) {
                        TransactionState remove = map.remove(String.valueOf(hashCode()));
                        Log.e("map_op", "remove " + String.valueOf(hashCode()) + " , value = " + remove);
                    }
                }
                // For example an IOException with message "Canceled" on a request carrying header
                // image_load_type: glide is dropped, since a cancelled image load is not reported
                // as a network failure.
                if (isIOExceptionCanceled(e) && isGlideLoad(request)) {
                    if (debug) {
                        Log.i("<apm-agent>", "glide load canceled " + transactionData.getUrl());
                    }
                    return;
                }
                HttpTransactionMeasurement measurement = HttpMeasurementUtils
                        .convertTransactionState(transactionState);
                if (debug) {
                    Log.i("<apm-agent>", "onEnd measurement " + measurement);
                    Log.i("<apm-agent>", "onEnd e ", e);
                }

                // The exception travels with the measurement, so a success delegated elsewhere and
                // a failure sent here use different reporting paths.
                HarvestSima.send(measurement, e);

            }
        } else {
            OkHttp3TransactionStateUtil.addTransactionAndErrorData4EventListener(transactionState, response, String.valueOf(hashCode()));
        }

    }

    private boolean isIOExceptionCanceled(Exception e) {
        // The class must be exactly IOException; subclasses such as SocketTimeoutException or
        // InterruptedIOException never count as cancellation.
        if (e == null || !IOException.class.equals(e.getClass())) {
            return false;
        }
        String msg = e.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        // Lower-casing lets "Canceled" and "canceled" both match, while a message like "Socket
        // closed" returns false.
        msg = msg.toLowerCase();
        if (msg.startsWith("canceled")) {
            return true;
        }
        return false;
    }

    private boolean isGlideLoad(Request request) {
        // Matching is exact and case-sensitive on the header value, and a missing header yields
        // false.
        if (request != null && "glide".equals(request.header("image_load_type"))) {
            return true;
        }

        return false;
    }

    /**
     * debug专用
     */
    public static void dumpMap() {
        // Assumes map was created, which happens once a listener was constructed or a call
        // started with debug on.
        if (!debug)
            return;
        // The lock is held for the whole iteration so no callStart or onEnd can modify the map
        // while its keys are walked.
        synchronized (OkHttpEventListener.mapLock) {
            Log.e("data_map", "data_size = " + OkHttpEventListener.map.size());
            Log.e("data_map", "call_start = " + OkHttpEventListener.callStartCount.intValue() + " , call_end = " + OkHttpEventListener.callEndCount.intValue());
            for (String i : OkHttpEventListener.map.keySet()) {
                TransactionState ts = map.get(i);
                Log.e("request_response", "dumpMap i = " + ts.id + " , " + ts.getUrl());
                Log.e("data_map", "hash = " + ts.id);
                Log.e("data_map", "url = " + ts.getUrl());
                Log.e("data_map", "stacktrace = " + ts.methodstack.toString());
                Log.e("data_map", " -------------------------- ");

            }
        }
    }

    /**
     * Every line is prefixed with this listener's hashCode, the same value used as the debug map
     * key, so log lines and map entries can be matched.
     */
    private void log(String content) {
        if (debug)
            Log.e("OkHttpEventListener", hashCode() + "  : " + content);
    }

    /**
     * 手动设置开始时间
     */
    public void setStartTime() {
        // Lets a caller overwrite the start time with the current time, replacing whatever an
        // event stamped earlier.
        transactionState.setStartTime(System.currentTimeMillis());
    }

    /**
     * Network carrier and WAN type are read from Agent at the moment of the call, so they reflect
     * the network active when the event fired.
     */
    private void setCommon(Call call) {
        try {
            transactionState.setUrl(call.request().url().toString());
            transactionState.setHttpMethod(call.request().method());

            transactionState.setCarrier(Agent.getActiveNetworkCarrier());
            transactionState.setWanType(Agent.getActiveNetworkWanType());
        } catch (Exception e) {
            // Any failure leaves the fields that were set before it in place and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Called by the interceptor's body reader: a read of zero marks first-byte time, and any other
     * value is stored as bytes received.
     */
    public void byteRead(long read) {
        if (debug) {
            transactionState.methodstack.append("byteRead -> ");
            log(System.currentTimeMillis() + " : byteRead : " + read);
        }

        if (read == 0L) {
            transactionState.setFirstPackageTime(System.currentTimeMillis());
        } else {
            transactionState.setBytesReceived(read);
        }
    }

    /**
     * Successful interceptor path: the interceptor's byte count replaces earlier values, then
     * onEnd gets a non-null response and delegates reporting.
     */
    public void apmResponseEnd(final Request request, Response response, long bytesRead) {
        if (debug) {
            Log.e("OkHttpApmInterceptor", "listener_hash apmResponseEnd =  " + hashCode());
            transactionState.methodstack.append("apmResponseEnd -> ");
            log(System.currentTimeMillis() + " : apmResponseEnd byteCount = " + bytesRead);
        }
        transactionState.setBytesReceived(bytesRead);
        onEnd(request, response, null);
    }

    /**
     * When the response passed is null, onEnd converts and sends the state with this exception;
     * when it is non-null, reporting is delegated just as on success.
     */
    public void apmResponseFailed(final Request request, Response response, Exception e) {
        if (debug) {
            transactionState.methodstack.append("apmResponseFailed -> ");

            log(System.currentTimeMillis() + " : apmResponseFailed");
        }
        int errorCode = ExceptionHelper.exceptionToErrorCode(e);
        transactionState.setErrorCode(errorCode);
        onEnd(request, response, e);
    }

    /**
     * Must be set before connectionAcquired fires for the call; a callback set later has no effect
     * on the recorded DNS policy.
     */
    public void setOkHttpDnsCallback(OKHttpDnsCallback okHttpDnsCallback) {
        this.okHttpDnsCallback = okHttpDnsCallback;
    }
}
