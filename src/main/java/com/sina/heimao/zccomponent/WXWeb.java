/*
 * Weex component whose host view is a WebView with JavaScript enabled. The src prop loads a URL.
 * setAction maps action names to reload, back, forward or a window.postMessage script. For file
 * input, the chooser callback is put into a static field of WXArticleActivity or WXPageActivity,
 * and the system picker is started for result so that activity can complete the callback.
 */
package com.sina.heimao.zccomponent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sina.heimao.WXArticleActivity;
import com.sina.heimao.WXPageActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONObject;

import java.util.Map;

/**
 * 页面里的网页组件：WXWebViewModule 的 reload/goBack/goForward/postMessage 交给它；
 * 网页选文件时把回调交给宿主页面（uploadMessageAboveL），请求码 10000 的结果由宿主页面送回
 */
public class WXWeb extends WXComponent<WebView> {
    /**
     * Passed to startActivityForResult below; the picker's result returns to the hosting activity
     * under this code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;

    public WXWeb(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The hosting activity's type decides which static field gets the callback; any
                // context that is not WXArticleActivity goes to WXPageActivity's field. The cast
                // below requires the context to be an Activity.
                if (getContext() instanceof WXArticleActivity) {
                    WXArticleActivity.uploadMessageAboveL = filePathCallback;
                } else {
                    WXPageActivity.uploadMessageAboveL = filePathCallback;
                }
                ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_RESULT_CODE);
                // Returning true tells WebView that the app now owns filePathCallback and will
                // answer it, with null to cancel.
                return true;
            }
        });
        return webView;
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        getHostView().loadUrl(url);
    }

    /**
     * Unknown action names hit default and are ignored; goBack and goForward do nothing at either
     * end of the history.
     */
    public void setAction(String action, Object value) {
        WebView webView = getHostView();
        switch (action) {
            case "reload":
                webView.reload();
                break;
            case "goBack":
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case "goForward":
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case "postMessage":
                // A Map becomes a JSON object literal; any other value becomes a quoted, escaped
                // JS string. Example: a Map {a=1} yields window.postMessage({"a":1}, '*'), the
                // number 5 yields window.postMessage("5", '*'), and null yields the string "null".
                Object message = value instanceof Map ? new JSONObject((Map<?, ?>) value) : JSONObject.quote(String.valueOf(value));
                // The null callback discards whatever the script returns.
                webView.evaluateJavascript("window.postMessage(" + message + ", '*')", null);
                break;
            default:
                break;
        }
    }
}
