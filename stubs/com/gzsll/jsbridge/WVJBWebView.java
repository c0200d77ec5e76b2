// Stand-in for the WebView JavaScript bridge library (not served here): a WebView with named native handlers. A
// message from the page ({"handlerName", "data", "callbackId"}) arrives by loading
// "wvjb://message?m=<the message as URL-encoded JSON>" (see WVJBWebViewClient); it goes to its
// handler on the main thread, and the handler's answer is sent back to the page with
// WebViewJavascriptBridge._handleMessageFromNative({"responseId", "responseData"}).
package com.gzsll.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {
    private final Map<String, WVJBHandler> handlers = new HashMap<>();

    public WVJBWebView(Context context) {
        super(context);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    /** Hands one message from the page to its handler; false when it is not a bridge message. */
    boolean dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            WVJBHandler handler = handlers.get(json.optString("handlerName"));
            if (handler == null) {
                return false;
            }
            final String callbackId = json.optString("callbackId", null);
            handler.request(json.opt("data"), new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject answer = new JSONObject().put("responseId", callbackId).put("responseData", data);
                        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + answer + ")", null);
                    } catch (Exception e) {
                        // put only fails on a null key
                    }
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
