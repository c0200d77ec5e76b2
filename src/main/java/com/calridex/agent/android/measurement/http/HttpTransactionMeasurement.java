/*
 * Read-only view of a finished TransactionState for reporting. Each getter reads the state's
 * fields live rather than from a copy, so later writes to the state show through. Only the total
 * time, the host and the two header maps are derived; every other value passes through as stored.
 */
package com.calridex.agent.android.measurement.http;

import com.calridex.agent.android.instrumentation.TransactionState;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 一次结束了的请求的测量结果
 */
public class HttpTransactionMeasurement {
    /**
     * Held by reference, not copied, so any later change to the state changes what every getter
     * returns.
     */
    private final TransactionState state;

    public HttpTransactionMeasurement(TransactionState state) {
        this.state = state;
    }

    public long getTotalTime() {
        // The difference is in whatever unit the callers recorded; start 1000 and end 1350 give
        // 350. An endTime left at 0 gives a negative result.
        return state.endTime - state.startTime;
    }

    public String getUrl() {
        return state.url;
    }

    public int getStatusCode() {
        return state.statusCode;
    }

    /**
     * URL 的主机名，URL 无效时为 ""
     */
    public String getHost() {
        try {
            // java.net.URL drops the scheme, port and path; a url with host h and port 8080 gives
            // h. A null or malformed url throws, and the catch returns "".
            return new URL(state.url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public String getRequestIp() {
        return state.requestIp;
    }

    public String getDnsPolicy() {
        return state.dnsPolicy;
    }

    public String getRequestId() {
        return state.requestId;
    }

    public String getRequestType() {
        return state.requestType;
    }

    public int getMarkStart() {
        return state.markStart;
    }

    public int getMarkEnd() {
        return state.markEnd;
    }

    public long getBytesReceived() {
        return state.bytesReceived;
    }

    public long getStartTime() {
        return state.startTime;
    }

    public long getRequestEndTime() {
        return state.requestEndTime;
    }

    public long getEndTime() {
        return state.endTime;
    }

    public long getFirstPackageTime() {
        return state.firstPackageTime;
    }

    public long getDnsStartTime() {
        return state.dnsStartTime;
    }

    public long getDnsEndTime() {
        return state.dnsEndTime;
    }

    public long getTcpStartTime() {
        return state.tcpStartTime;
    }

    public long getTcpEndTime() {
        return state.tcpEndTime;
    }

    public long getSslStartTime() {
        return state.sslStartTime;
    }

    public long getSslEndTime() {
        return state.sslEndTime;
    }

    public long getUploadStartTime() {
        return state.uploadStartTime;
    }

    public long getUploadEndTime() {
        return state.uploadEndTime;
    }

    public Map<String, List<String>> getResponseHeader() {
        // A null header map becomes an immutable empty map, so callers can iterate without a null
        // check but cannot add to the result.
        return state.responseHeader == null ? Collections.<String, List<String>>emptyMap() : state.responseHeader;
    }

    public Map<String, List<String>> getRequestHeader() {
        return state.requestHeader == null ? Collections.<String, List<String>>emptyMap() : state.requestHeader;
    }

    public String getResponseBody() {
        return state.responseBody;
    }

    @Override
    public String toString() {
        // Also shows errorCode, which has no getter. The "ms" after total is fixed text.
        return "HttpTransactionMeasurement{url=" + state.url + ", status=" + state.statusCode
                + ", error=" + state.errorCode + ", total=" + getTotalTime() + "ms, received="
                + state.bytesReceived + ", requestId=" + state.requestId + "}";
    }
}
