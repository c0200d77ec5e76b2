/*
 * WebViewClient that times each page from onPageStarted to onPageFinished and sends the duration
 * through HarvestSima as a WebViewTransaction.
 */
package com.calridex.agent.android.instrumentation;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calridex.agent.android.harvest.HarvestSima;
import com.calridex.agent.android.instrumentation.webview.WebViewTransaction;

/**
 * 测量页面加载时间（开始到结束），以 _webview 事件上报；其余阶段没有测量
 */
public class SNWebViewClient extends WebViewClient {
    private long mPageStart;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mPageStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // mPageStart is reset to 0 after each report, so a second finish without a new start sends
        // nothing.
        if (mPageStart > 0) {
            long load = SystemClock.elapsedRealtime() - mPageStart;
            mPageStart = 0;
            // Only load is filled; for example, a start at 1000 and a finish at 1850 send load
            // 850, with -1 in every other slot.
            HarvestSima.send(new WebViewTransaction(url, -1, load, -1, -1, -1, -1, -1, -1));
        }
    }
}
