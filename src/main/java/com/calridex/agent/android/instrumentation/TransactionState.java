/*
 * Mutable record of one network request while it runs. Instrumentation callbacks fill its public
 * fields directly or through setters, and end() closes it exactly once. Static atomic counters
 * give each instance an id and stamp the order in which requests start and end across all
 * instances. After end, HttpTransactionMeasurement reads these fields to report the request.
 */
package com.calridex.agent.android.instrumentation;

import com.calridex.agent.android.api.common.TransactionData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一次网络请求在进行中的测量数据；end() 之后完成
 */
public class TransactionState {
    /**
     * Shared by all requests. Atomic, so concurrent requests on different threads each get a
     * distinct number.
     */
    private static final AtomicInteger START_COUNT = new AtomicInteger();
    private static final AtomicInteger END_COUNT = new AtomicInteger();
    private static final AtomicInteger ID = new AtomicInteger();

    /**
     * Taken once at construction, so the first state gets id 1, the next gets 2, and so on.
     */
    public final int id = ID.incrementAndGet();
    /** 调试时记录经过的回调 */
    public final StringBuilder methodstack = new StringBuilder();

    public String url;
    public String httpMethod;
    public String carrier;
    public String wanType;
    public Map<String, List<String>> requestHeader;
    public Map<String, List<String>> responseHeader;
    public String responseBody;
    public String requestId;
    public String requestType;
    public String dnsPolicy;
    public String requestIp;
    public int statusCode;
    public int errorCode;
    /** 第几个开始 / 结束的请求 */
    public int markStart;
    /**
     * Stamped by markStart and markEnd. For example, if A starts, B starts, B ends, then A ends, A
     * gets start 1 and end 2, and B gets start 2 and end 1.
     */
    public int markEnd;
    /**
     * The timing fields hold whatever clock values callers pass. Nothing here checks their order
     * or unit, and any field never set stays 0.
     */
    public long startTime;
    public long dnsStartTime;
    public long dnsEndTime;
    public long tcpStartTime;
    public long tcpEndTime;
    public long sslStartTime;
    public long sslEndTime;
    public long uploadStartTime;
    public long uploadEndTime;
    public long requestEndTime;
    public long firstPackageTime;
    public long endTime;
    public long bytesSent;
    public long bytesReceived;
    /**
     * volatile, so isComplete sees an end() made on another thread without taking the lock.
     */
    private volatile boolean complete;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public void setRequestHeader(Map<String, List<String>> requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDnsPolicy(String dnsPolicy) {
        this.dnsPolicy = dnsPolicy;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public void markStart() {
        markStart = START_COUNT.incrementAndGet();
    }

    public void markEnd() {
        markEnd = END_COUNT.incrementAndGet();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDnsStartTime(long time) {
        dnsStartTime = time;
    }

    public void setDnsEndTime(long time) {
        dnsEndTime = time;
    }

    public void setTcpStartTime(long time) {
        tcpStartTime = time;
    }

    public void setTcpEndTime(long time) {
        tcpEndTime = time;
    }

    public void setSslStartTime(long time) {
        sslStartTime = time;
    }

    public void setSslEndTime(long time) {
        sslEndTime = time;
    }

    public void setUploadStartTime(long time) {
        uploadStartTime = time;
    }

    public void setUploadEndTime(long time) {
        uploadEndTime = time;
    }

    public void setRequestEndTime(long time) {
        requestEndTime = time;
    }

    public void setFirstPackageTime(long time) {
        firstPackageTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    public void setBytesSent(long bytes) {
        bytesSent = bytes;
    }

    public void setBytesReceived(long bytes) {
        bytesReceived = bytes;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * 结束测量；已经结束过时返回 null
     */
    public synchronized TransactionData end() {
        // The check and the set happen under the lock, so when two callbacks race to finish the
        // same request only one gets TransactionData. The other gets null and skips reporting.
        if (complete) {
            return null;
        }
        complete = true;
        // The result carries only the URL. All timing data stays in this object.
        return new TransactionData(url);
    }
}
