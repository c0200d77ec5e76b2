/*
 * Displays a legal document page from the URL in the "protocolurl" extra inside a JS-bridge
 * WebView, under a title picked from that URL. A URL containing "userAgreement" gets the user
 * agreement title and any other URL gets the privacy policy title. The back view finishes the
 * activity, and the WebView client defers all URL handling to the bridge client's default
 * behaviour.
 */
package com.sina.heimao;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.weex.commons.AbsWeexActivity;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;

public class ProtocolActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor, View.OnClickListener {
    private static final String TAG = "ProtocolActivity";

    private View backView;


    private Drawable leftImage;
    private WVJBWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("protocolurl");
        setContentView(R.layout.protocol_web);
        // 返回
        backView = findViewById(R.id.a_ll_back);
        TextView titleView = (TextView) findViewById(R.id.a_text_title);
        // The extra must be present, because contains is called on it directly.
        if(url.contains("userAgreement")){
            titleView.setText("用户协议");
        }else{
            titleView.setText("隐私政策");
        }
        backView.setOnClickListener(this);

        webView = (WVJBWebView) findViewById(R.id.a_webView);
        webView.loadUrl(url);
        webView.setWebViewClient(new CustomWebViewClient(webView));
    }

    /**
     * Left empty, so nested Weex instances get no extra setup from this screen.
     */
    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a_ll_back) {
            finish();

        }
    }

    /**
     * Wraps the bridge client for the given WebView; shouldOverrideUrlLoading only delegates to
     * the parent, so loading behaves exactly as WVJBWebViewClient decides.
     */
    public class CustomWebViewClient extends WVJBWebViewClient {

        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
