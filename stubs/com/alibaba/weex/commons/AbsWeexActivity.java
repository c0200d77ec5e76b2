// Stand-in for the Weex playground "commons" module (outside code, written from its callers): an activity that hosts one Weex page: it makes mInstance, listens to
// its rendering, shows the rendered view in mContainer and hands its lifecycle to the page.
package com.alibaba.weex.commons;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsWeexActivity extends AppCompatActivity implements IWXRenderListener {
    private static final String TAG = "AbsWeexActivity";

    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    protected void setContainer(ViewGroup container) {
        mContainer = container;
    }

    protected void renderPageByURL(String url) {
        mUrl = url;
        preRenderPage();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        mInstance.renderByUrl(getPackageName(), url, options, null,
                WXViewUtils.getScreenWidth(this), WXViewUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
    }

    /** A page not fetched over http(s). */
    protected boolean isLocalPage() {
        return mUrl == null || !(mUrl.startsWith("http://") || mUrl.startsWith("https://"));
    }

    /** Called before a page is rendered. */
    protected void preRenderPage() {
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e(TAG, "render failed: " + errCode + " " + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }
}
