/*
 * Copies an OkHttp response into a TransactionState and finishes it. Status and headers go in
 * first, the body only for configured URLs, and then there is one report through HarvestSima as
 * either a normal or an error measurement.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import com.calridex.agent.android.api.common.TransactionData;
import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.TransactionState;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;
import com.calridex.agent.android.util.HttpMeasurementUtils;

import okhttp3.Response;

public class OkHttp3TransactionStateUtil {
    /** 最多记录的响应体字节数 */
    private static final long MAX_BODY = 64 * 1024;

    public static void inspectAndInstrumentResponse4EventListener(TransactionState state, Response response) {
        state.statusCode = response.code();
        state.responseHeader = response.headers().toMultimap();
    }

    /**
     * 只记录配置了要上报响应体的接口
     */
    public static void setResponseBody(TransactionState state, Response response) throws Exception {
        if (state.getUrl() != null && HarvestSima.isIncludedResponseUrl(state.getUrl())) {
            // peekBody copies up to MAX_BODY bytes without consuming the response, so the app can
            // still read the whole body.
            state.responseBody = response.peekBody(MAX_BODY).string();
        }
    }

    /**
     * 请求结束：2xx/3xx 上报 _network，其余上报 _error
     */
    public static void addTransactionAndErrorData4EventListener(TransactionState state, Response response, String key) {
        // A statusCode of 0 means the response was not recorded yet, so it is copied in before the
        // state is finished.
        if (state.statusCode == 0) {
            inspectAndInstrumentResponse4EventListener(state, response);
        }
        TransactionData data = state.end();
        // end returns null once the state has already finished, which stops a request from being
        // reported twice.
        if (data == null) {
            return;
        }
        HttpTransactionMeasurement measurement = HttpMeasurementUtils.convertTransactionState(state);
        // Codes 400 and above are sent with the code and message as an error; 404 is an error, and
        // 304 is sent as normal. Anything below 400, including 1xx, takes the normal branch.
        if (response.code() >= 400) {
            HarvestSima.send(measurement, response.code(), response.message());
        } else {
            HarvestSima.send(measurement);
        }
    }
}
