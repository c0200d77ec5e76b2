/*
 * Renders a web page in a hidden WebView and captures the whole page as a bitmap. The WebView is
 * attached to the activity's decor view and loads the URL. When the page finishes, a handler waits
 * 100 ms and then draws it into a bitmap. The result goes to the callback, and the view is
 * detached 100 ms later. One WebView is kept in mWebView and reused across calls, and the context
 * must be an Activity.
 */
package com.sina.heimao.zccomponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calridex.agent.android.instrumentation.SNWebViewClient;

public class WebViewScreenshot {

    private WebView mWebView;
    private final Context mContext;

    public WebViewScreenshot(Context context) {
        this.mContext = context;
    }

    public void createWebViewScreenshotImageWithUrl(String url, OnWebViewScreenshotCallback callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up this lets draw() render the full document rather than only the
            // visible part; it takes effect for WebViews created after it.
            WebView.enableSlowWholeDocumentDraw();
        }
        // The WebView is created once and reused, so later calls load into the same instance.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setSupportZoom(true); //设置是否支持缩放
        webSettings.setBuiltInZoomControls(true); //设置是否使用内置缩放机制
        webSettings.setDisplayZoomControls(true);

        // The start callback runs synchronously before loading begins.
        callback.webViewScreenshotStart();

        mWebView.loadUrl(url);

        // Index 0 in the decor view places the WebView behind the existing content.
        loadView(mContext, mWebView, true);

        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // It must stay attached to lay out and render, so it is hidden rather than left detached.
        mWebView.setVisibility(View.INVISIBLE);

        mWebView.setWebViewClient(new SNWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String webUrl) {
                super.onPageFinished(view, webUrl);

                // The capture runs 100 ms after onPageFinished on a Handler bound to the calling
                // thread's looper.
                new Handler().postDelayed(() -> {

                    Bitmap viewBitmap = getFullWebViewSnapshot();

                    //返回截取的webView内容截图bitmap
                    if (viewBitmap != null) {
                        // Visibility is restored only on success; on failure the view stays
                        // invisible until it is removed.
                        mWebView.setVisibility(View.VISIBLE);
                        callback.webViewScreenshotSuccess(viewBitmap);
                    } else {
                        callback.webViewScreenshotFailure();
                    }
                }, 100);
            }
        });
    }

    /**
     * 获取WebView内容截图
     */
    private Bitmap getFullWebViewSnapshot() {
        Bitmap viewBitmap = null;

        try {
            // UNSPECIFIED in both directions lets the WebView report its full content size instead
            // of being clipped to the screen.
            mWebView.measure(View.MeasureSpec.makeMeasureSpec(0
                    , View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mWebView.layout(0, 0, mWebView.getMeasuredWidth(), mWebView
                    .getMeasuredHeight());
            mWebView.setDrawingCacheEnabled(true);
            mWebView.buildDrawingCache();
            viewBitmap = Bitmap.createBitmap(mWebView.getMeasuredWidth(),
                    mWebView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(viewBitmap, 0, mWebView.getMeasuredHeight(), paint);
            mWebView.draw(canvas);
        } catch (Exception e) {
            // If the measured width or height is 0, createBitmap throws. viewBitmap then stays
            // null and the caller reports failure.
            e.printStackTrace();
        } finally {
            //移除WebView，截图失败时也移除
            new Handler().postDelayed(() -> loadView(mWebView.getContext(), mWebView, false), 100);
        }
        // The finally block detaches the WebView 100 ms later whether or not the capture
        // succeeded.
        return viewBitmap;
    }

    /**
     * 添加或者移除一个view
     *
     * @param view    需求操作的view
     * @param isLoad  true 添加；false 移除
     */
    private void loadView(Context context, View view, boolean isLoad) {

        // This cast throws if the context is not an Activity.
        View decorView = ((Activity) context).getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            //加载view到decorView中的第0个位置
            if (isLoad) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                ((ViewGroup) decorView).addView(view, 0, params);
            } else {
                ((ViewGroup) decorView).removeView(view);
            }
        }
    }

    /**
     * Start is called once per request, then success or failure after each onPageFinished.
     */
    public interface OnWebViewScreenshotCallback {
        void webViewScreenshotStart();

        void webViewScreenshotSuccess(Bitmap bitmap);

        void webViewScreenshotFailure();
    }
}
