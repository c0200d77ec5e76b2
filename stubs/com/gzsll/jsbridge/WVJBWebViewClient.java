// Stand-in for the WebView JavaScript bridge library (not served here): the client that takes the page's bridge messages
// ("wvjb://message?m=...") out of the navigation and hands them to the WVJBWebView.
package com.gzsll.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("wvjb://message")) {
            String message = Uri.parse(url).getQueryParameter("m");
            if (message != null) {
                webView.dispatch(message);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
