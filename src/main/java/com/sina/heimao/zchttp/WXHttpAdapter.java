/*
 * Bridges Weex HTTP requests onto OkHttp. The constructor builds one base client with a disk cache
 * in the app's cache directory. Each sendRequest derives a per-call client from it, turns the
 * request's paramMap into headers, and enqueues the call asynchronously. The listener is optional
 * and every callback is guarded. It is told, in order: start, upload 0 when there is a body, then
 * either upload 100, headers and finish, or a finish carrying "-1" codes.
 */
package com.sina.heimao.zchttp;

import android.content.Context;
import android.text.TextUtils;

import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpApmInterceptor;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttpEventListener;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/* 默认的Http 适配器*/
public class WXHttpAdapter implements IWXHttpAdapter {
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
   */
  private static final int CACHE_SIZE = 10 * 1024 * 1024;
  /**
   * Shared base client; newBuilder copies share its cache, connection pool and dispatcher.
   */
  private OkHttpClient mOkHttpClient;

  public WXHttpAdapter(Context context) {
    File cacheFile = new File(context.getCacheDir(), "weex_http_cache");

    mOkHttpClient = new OkHttpClient.Builder()
        .cache(new Cache(cacheFile, CACHE_SIZE))
        .build();
  }

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
      if (listener != null){
        listener.onHttpStart();
      }
        final WXResponse response = new WXResponse();
        // Timeouts and APM hooks go on a copy, so the base client never accumulates one
        // interceptor per request.
        final OkHttpClient client = mOkHttpClient.newBuilder()
              .connectTimeout(15, TimeUnit.SECONDS)
              .writeTimeout(20,TimeUnit.SECONDS)
              .readTimeout(20,TimeUnit.SECONDS)
              //加入apm 网络监听器
              .addNetworkInterceptor(new OkHttpApmInterceptor())
              .eventListenerFactory(new EventListener.Factory() {
                  @Override
                  public EventListener create(Call call) {
                      // A fresh listener per call keeps event timings of concurrent calls apart.
                      return new OkHttpEventListener();
                  }
              })
            .build();

        // paramMap entries are sent as HTTP headers, not query parameters; a null value makes add
        // throw before any call is enqueued.
        Headers.Builder builder = new Headers.Builder();
        if (request.paramMap != null) {
            for (String key : request.paramMap.keySet()) {
                builder.add(key, request.paramMap.get(key));
            }
        }
        Request.Builder requestBuilder = new Request.Builder()
                .url(request.url)
                .headers(builder.build());
        if (!TextUtils.isEmpty(request.method)) {
            RequestBody requestBody = null;
            if (request.body != null) {
                // The body string is encoded with the platform default charset, and the null media
                // type adds no Content-Type of its own.
                requestBody = RequestBody.create(null, request.body.getBytes());
            }
            // OkHttp rejects POST without a body and GET with a body, so the method and body must
            // agree: a POST without a body sends an empty one, and a GET or HEAD drops its body.
            // An empty method leaves the default GET.
            if (requestBody == null && HttpMethod.requiresRequestBody(request.method)) {
                requestBody = RequestBody.create(null, new byte[0]);
            } else if (!HttpMethod.permitsRequestBody(request.method)) {
                requestBody = null;
            }
            requestBuilder.method(request.method, requestBody);
        }
        // Upload progress is only ever reported as 0 here and 100 on response, with no
        // intermediate values.
        if (request.body != null && listener != null) {
            listener.onHttpUploadProgress(0);
        }
      // Callbacks run on OkHttp's dispatcher threads, not the caller's thread.
      client.newCall(OkHttp3Instrumentation.build(requestBuilder)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
              e.printStackTrace();
                // String codes of "-1" mark a failure that produced no HTTP status.
                response.statusCode = "-1";
                response.errorCode = "-1";
                response.errorMsg = e.getMessage();
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }

            @Override
            public void onResponse(Call call, Response response1) throws IOException {
                if (request.body != null && listener != null) {
                    listener.onHttpUploadProgress(100);
                }
                if (listener != null) {
                  // Headers reach the listener before any body is read or the final result is
                  // built.
                  listener.onHeadersReceived(response1.code(),response1.headers().toMultimap());
                }
                response.statusCode = String.valueOf(response1.code());
                // For non-2xx statuses originalData stays unset, and only the reason phrase is
                // passed on; the unread body is closed, which ends the call (and its APM record).
                if (response1.isSuccessful()) {
                    try {
                        // bytes() buffers the whole body in memory and closes it.
                        response.originalData = response1.body().bytes();
                    } catch (IOException e) {
                        // A body cut off mid-stream is reported like a call with no response.
                        response.statusCode = "-1";
                        response.errorCode = "-1";
                        response.errorMsg = e.getMessage();
                    }
                } else {
                    response.errorMsg = response1.message();
                    response1.close();
                }
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        });
    }
}
