/*
 * OkHttp interceptor that passes each call's response to the OkHttpEventListener found for that
 * call and wraps the body so reading it reports progress. A failure in proceed or in a body read
 * goes to apmResponseFailed and is rethrown. End of stream, or close, goes to apmResponseEnd with
 * the bytes counted so far.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 网络拦截器：把响应交给同一个 Call 的 OkHttpEventListener，响应体读完（或关闭）时结束测量
 */
public class OkHttpApmInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // When forCall returns null, failures are simply rethrown and the response is returned
        // without wrapping.
        final OkHttpEventListener listener = OkHttpEventListener.forCall(chain.call());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (listener != null) {
                listener.apmResponseFailed(request, null, e);
            }
            throw e;
        }
        // A response without a body has nothing to count, so it is returned unchanged.
        if (listener == null || response.body() == null) {
            return response;
        }
        listener.onInterceptorResponseReturn(response);
        // The counting body replaces the original, so every read the app makes goes through the
        // counting source.
        return response.newBuilder()
                .body(new CountingBody(request, response, listener))
                .build();
    }

    private static class CountingBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        CountingBody(final Request request, final Response response, final OkHttpEventListener listener) {
            body = response.body();
            source = Okio.buffer(new ForwardingSource(body.source()) {
                // total and first belong to this body's source alone, so they count only this
                // response.
                private long total;
                private boolean first = true;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read;
                    try {
                        read = super.read(sink, byteCount);
                    } catch (IOException e) {
                        listener.apmResponseFailed(request, response, e);
                        throw e;
                    }
                    // The first read reports byteRead(0) before any count, even when that read
                    // hits end of stream.
                    if (first) {
                        first = false;
                        listener.byteRead(0L);
                    }
                    // -1 is end of stream. For example, reads of 8192 and 1808 bytes followed by
                    // -1 give byteRead calls of 0, 8192 and 10000, then an end report of 10000.
                    if (read == -1) {
                        listener.apmResponseEnd(request, response, total);
                    } else {
                        total += read;
                        listener.byteRead(total);
                    }
                    return read;
                }

                @Override
                public void close() throws IOException {
                    // close also reports the end, so a body closed early still finishes the
                    // measurement. A body read to its end and then closed calls apmResponseEnd
                    // twice with the same total.
                    listener.apmResponseEnd(request, response, total);
                    super.close();
                }
            });
        }

        @Override
        public okhttp3.MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
