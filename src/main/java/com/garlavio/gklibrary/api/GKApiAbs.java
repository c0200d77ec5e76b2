/*
 * Base for GK API calls. A subclass supplies the URL and parameters and sets a callback; doRequest
 * then builds an OkHttp request and sends it asynchronously on a shared client. The body is parsed
 * by the parser named in @HttpResponse on the callback's result type and handed to onSuccess.
 * Build errors, transport failures, non-2xx codes and parse errors all end in deliverError. run
 * lets the object be posted to an executor.
 */
package com.garlavio.gklibrary.api;

import com.garlavio.gklibrary.base.IGKCommParams;
import com.garlavio.gklibrary.consts.ConstParams;
import com.garlavio.gklibrary.core.GkManagerCore;
import com.garlavio.gklibrary.util.ParamsUtil;
import com.sina.snbaselib.log.SinaLog;
import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.SimpleHttpCallback;
import com.sina.simplehttp.http.common.params.RequestParams;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GK 接口请求：有 POST 参数时以表单 POST，否则 GET；都带上公共参数、User-Agent 头和传入的头参数。
 * 回复按回调的类型解析后交给 onSuccess，出错时交给 onError(e, 是否网络错误)。
 */
public abstract class GKApiAbs implements Runnable {
    /**
     * One client shared by all instances, so every call uses the same connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Map<String, String> mHeaderParams;
    /**
     * Must be set before doRequest. Without it doRequest returns without sending anything.
     */
    private SimpleHttpCallback<?> mCallback;

    public GKApiAbs() {
        this(null);
    }

    public GKApiAbs(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }

    protected void setCallback(SimpleHttpCallback<?> callback) {
        mCallback = callback;
    }

    protected abstract String getUrl();

    protected Map<String, String> getGetOrUrlParams() {
        return null;
    }

    /**
     * A non-null map, even an empty one, turns the request into a form POST. null keeps it a GET.
     */
    protected Map<String, String> getPostParams() {
        return null;
    }

    /**
     * 异步请求；没有回调（没有 id）时不请求
     */
    public void doRequest() {
        if (mCallback == null) {
            return;
        }
        Request request;
        try {
            // Building can throw; for example, HttpUrl.get throws on a malformed URL. That case is
            // reported as a non-network error and nothing is sent.
            request = buildRequest();
        } catch (Exception e) {
            deliverError(e, false);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers connection, timeout and cancellation errors, so these are
                // flagged as network errors.
                deliverError(e, true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is reported as a non-network error whose message is
                        // HTTP plus the code, for example "HTTP 503".
                        deliverError(new IOException("HTTP " + response.code()), false);
                        return;
                    }
                    deliver(response.body().string());
                } catch (Exception e) {
                    // Only IOExceptions, such as a body read cut short, count as network errors.
                    // An exception thrown from onSuccess also lands here, so onError can follow
                    // onSuccess.
                    deliverError(e, e instanceof IOException);
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return for a failed status.
                    response.close();
                }
            }
        });
    }

    @Override
    public void run() {
        doRequest();
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        Map<String, String> postParams = getPostParams();
        RequestParams params = new RequestParams();
        if (postParams != null) {
            // The form is built from params.getBodyParams after addCommParams, not from postParams
            // directly.
            ParamsUtil.addCommParams(params, postParams);
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.getBodyParams().entrySet()) {
                // Null values are sent as empty form fields rather than dropped.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            builder.url(getUrl()).post(form.build());
        } else {
            ParamsUtil.addCommParams4Url(params, getGetOrUrlParams());
            // HttpUrl.get throws IllegalArgumentException on a URL it cannot parse. Each value of
            // a key becomes its own encoded query parameter; id=[a,b] gives id=a&id=b.
            HttpUrl.Builder url = HttpUrl.get(getUrl()).newBuilder();
            for (Map.Entry<String, List<String>> entry : params.getQueryStringParams().entrySet()) {
                for (String value : entry.getValue()) {
                    url.addQueryParameter(entry.getKey(), value);
                }
            }
            builder.url(url.build());
        }
        // The User-Agent headers are added only when the core has common params.
        IGKCommParams commParams = GkManagerCore.getInstance().getCommParams();
        if (commParams != null) {
            addHeader(builder, ConstParams.HEADER_PARAM_UA, commParams.getUserAgent());
            addHeader(builder, ConstParams.HEADER_PARAM_XUA, commParams.getXUserAgent());
        }
        // Caller headers go last, and header() replaces earlier values, so a caller entry with a
        // non-empty value overrides a same-named header set above.
        if (mHeaderParams != null) {
            for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
                addHeader(builder, entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        // Null names and null or empty values are skipped, so an existing header is kept rather
        // than cleared.
        if (name != null && value != null && !value.isEmpty()) {
            builder.header(name, value);
        }
    }

    /**
     * 按回调的类型参数和它的 @HttpResponse 解析器解析回复
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(String body) throws Exception {
        // Reads the first type argument of the callback's generic superclass. The callback must
        // therefore be a subclass, such as an anonymous class, that binds a concrete class;
        // otherwise the casts throw, and that error is reported through the catch in onResponse.
        Type type = ((ParameterizedType) mCallback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The result class must carry @HttpResponse, as BaseBean does; if it does not, annotation
        // is null and the next line throws.
        HttpResponse annotation = ((Class<?>) type).getAnnotation(HttpResponse.class);
        // A new parser is created for every response through its public no-argument constructor.
        Object parser = annotation.parser().getConstructor().newInstance();
        // parse(String, Type) is looked up by reflection on the parser's class and called with the
        // body and the result type.
        Object result = parser.getClass().getMethod("parse", String.class, Type.class).invoke(parser, body, type);
        ((SimpleHttpCallback) mCallback).onSuccess(result);
    }

    private void deliverError(Throwable e, boolean isNetworkError) {
        SinaLog.e(e, "GKApiAbs request failed: " + getUrl());
        // Logs the failure with the URL from getUrl before calling onError. When reached from the
        // asynchronous path, this runs on OkHttp's callback thread.
        mCallback.onError(e, isNetworkError);
    }
}
