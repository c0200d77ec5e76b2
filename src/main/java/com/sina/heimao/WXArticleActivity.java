/*
 * Hosts a Weex page and picks which bundled page to render from a "sinaheimao" deep link.
 * getParams turns the link's query into a map. A chain of jumptype checks then either passes a
 * packaged JS asset and its bundle URL to renderPage, or opens MainTabActivity and finishes.
 * Activity results are fanned out to a barcode-scan handler, the static file-chooser callbacks,
 * the social share SDK and the Weibo API. Weibo share outcomes are reported back through
 * WXShareModule.shareback. A static WebView, when set, is paused and resumed along with this
 * activity's lifecycle.
 */
package com.sina.heimao;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.weex.commons.AbsWeexActivity;
import com.alibaba.weex.commons.util.DevOptionHandler;
import com.alibaba.weex.commons.util.ShakeDetector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sina.heimao.zcmodule.WXShareModule;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXViewUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the Weibo share callback, so WXShareModule.shareback must be set before any share
 * outcome arrives here.
 */
public class WXArticleActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor, WbShareCallback {

  private static final String TAG = "WXArticle";
  /**
   * Single-URI file-chooser callback shared across all instances; it is read and then cleared in
   * onActivityResult, so each pending pick is answered once.
   */
  public static ValueCallback<Uri> uploadMessage;
  /**
   * Multi-URI file-chooser callback; when both callbacks are set, this one is answered first and
   * the single-URI one is left untouched.
   */
  public static ValueCallback<Uri[]> uploadMessageAboveL;
  /**
   * Request code that onActivityResult matches to route a result to the file-chooser callbacks.
   */
  private final static int FILE_CHOOSER_RESULT_CODE = 10000;
  private ProgressBar mProgressBar;
  private TextView mTipView;
  private boolean mIsShakeDetectorStarted = false;
  private ShakeDetector mShakeDetector;
  private AlertDialog mDevOptionsDialog;
  /**
   * Static, so it outlives any single activity; onPause and onResume act on it only when it is
   * non-null.
   */
  private static WebView _tempwebView;
  /**
   * Gates the QR-code developer commands in handleDecodeInternally; it follows whether the APK is
   * debuggable.
   */
  private boolean mIsDevSupportEnabled = WXEnvironment.isApkDebugable();
  /**
   * Filled by addCustomDevOption; a LinkedHashMap keeps options in insertion order, and reusing a
   * name replaces its handler.
   */
  private final LinkedHashMap<String, DevOptionHandler> mCustomDevOptions = new LinkedHashMap<>();

  private static final String WEEX_INDEX_URL = "http://127.0.0.1:12580/examples/build/index.js";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_wxpage);
    mContainer = (FrameLayout) findViewById(R.id.container);
    mProgressBar = (ProgressBar) findViewById(R.id.progress);
    mTipView = (TextView)findViewById(R.id.index_tip);


    // Hands the container to the base activity before any renderPage call below renders into it.
    setContainer(mContainer);

    // 处理 sinaheimao:// 深链接，按 jumptype 打开对应页面
    Uri data = this.getIntent().getData();
    // Without intent data, or with another scheme, onCreate renders nothing itself and only the
    // layout is shown.
    if (data != null) {
      String scheme = data.getScheme();
      if (scheme != null && scheme.equals("sinaheimao")) {

        String[] list = data.toString().split("\\?", 2);
        if (list.length > 1) {
          Map<String, String> params = getParams(list[1]);
          Object jumpType = params.get("jumptype");
          // Defaulting to "" lets the equals chain run without a null check and fall through to
          // the final else, which opens MainTabActivity.
          if (jumpType == null) jumpType = "";
          if (jumpType != null && jumpType.equals("company")) {

            // A missing id becomes the text "null" in the URL, because Java string concatenation
            // renders a null value that way.
            String url = "file://assets/dist/views/company/companyDetail.js?id=" + params.get("id");
            SIMACommonEvent simacomEvent = new SIMACommonEvent("complaint_company", "sys");
            ((SIMACommonEvent) simacomEvent.setEventMethod("click")).setCustomAttribute("companyid", params.get("id"));
            simacomEvent.sendtoAll();
            // The template is the asset's JS text, while url becomes the bundleUrl option, so the
            // page can read its query such as id from it.
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/company/companyDetail.js", this), url, null);
          } else if (jumpType.equals("storeaddr")) {

            String url = "file://assets/dist/views/store/storeIndex.js?name=" + params.get("name");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/store/storeIndex.js", this), url, null);
          } else if (jumpType.equals("juryInvite")) {

            String url = "file://assets/dist/views/jury/juryInvite.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/jury/juryInvite.js", this), url, null);
          } else if (jumpType.equals("applogin")) {

            String url = "file://assets/dist/views/me/melogin.js";
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/me/melogin.js", this), url, null);
          } else if (jumpType.equals("wapcompany")) {

            String url = "file://assets/dist/views/company/companyDetail.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/company/companyDetail.js", this), url, null);
          } else if (jumpType.equals("report")) {

            String url = "file://assets/dist/views/report/reportDetail.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/report/reportDetail.js", this), url, null);
          } else if (jumpType.equals("tousuView")) {

            String url = "file://assets/dist/views/tousu/tousuDetail.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/tousu/tousuDetail.js", this), url, null);
          } else if (jumpType.equals("groupDetail")) {

            String url = "file://assets/dist/views/group/groupDetail.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/group/groupDetail.js", this), url, null);
          }else if(jumpType.equals("groupJoin")){

            // "groupJoin" opens the tousu rule page, not a group page, and still forwards the id.
            String url = "file://assets/dist/views/tousu/tousuRule.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/tousu/tousuRule.js", this), url, null);
          }else if(jumpType.equals("groupProg")){

            String url = "file://assets/dist/views/group/groupProg.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/group/groupProg.js", this), url, null);
          }else if(jumpType.equals("groupSugg")){

            String url = "file://assets/dist/views/group/groupSugg.js?id=" + params.get("id");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/group/groupSugg.js", this), url, null);
          } else if (jumpType.equals("tousuForm")) {

            // Adds _from=wxarticle so the form page can tell it was reached through this activity;
            // a missing type also turns into "null".
            String url = "file://assets/dist/views/tousu/tousuForm.js?id=" + params.get("id") + "&type=" + params.get("type") + "&_from=wxarticle";
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/tousu/tousuForm.js", this), url, null);
          } else if (jumpType.equals("evaluate")) {

            String url = "file://assets/dist/views/tousu/tousuEvaluate.js?id=" + params.get("id") + "&type=" + params.get("type");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/tousu/tousuEvaluate.js", this), url, null);
          } else if (jumpType.equals("tousuOrder")) {

            // The title is appended as raw text; getParams does no percent-decoding, so it stays
            // exactly as it appeared in the link.
            String url = "file://assets/dist/views/tousu/tousuPPP.js?id=" + params.get("id") + "&title=" + params.get("title");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/tousu/tousuPPP.js", this), url, null);
          } else if (jumpType.equals("activity618")) {

            String url = "file://assets/dist/views/activity/activity.js";
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/activity/activity.js", this), url, null);
          } else if(jumpType.equals("userInfo")){
            String url = "file://assets/dist/views/me/userInfo.js";
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/me/userInfo.js", this), url, null);
          } else if(jumpType.equals("privacy")){
            String url = "file://assets/dist/views/me/privacy.js";
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/me/privacy.js", this), url, null);
          } else if(jumpType.equals("notice")){
            String url = "file://assets/dist/views/information/notice.js?url=" + params.get("url");
            renderPage(mInstance, this.getPackageName(), WXFileUtils.loadAsset("dist/views/information/notice.js", this), url, null);
          } else if (jumpType.equals("index")){
            // The tab index is passed as a String extra, "0" here and "2" for usercenter, so the
            // receiver must read it as a string.
            Intent intent = new Intent(this,MainTabActivity.class);
            intent.putExtra("tabindex","0");
            this.startActivity(intent);
            // Finishing removes this activity from the back stack, so Back does not return to an
            // empty page.
            this.finish();
          } else if (jumpType.equals("usercenter")){
            Intent intent = new Intent(this,MainTabActivity.class);
            intent.putExtra("tabindex","2");
            this.startActivity(intent);
            this.finish();
          } else {
            // Any unmatched jumptype, including the "" default, opens the main tabs without a tab
            // index.
            this.startActivity(new Intent(this, MainTabActivity.class));
            this.finish();
          }
        }
      }
    }
  }

  /**
   * Splits on '&' and then on the first '='; "a=1&b=x=y&c" gives a→"1", b→"x=y", c→"". Empty
   * pieces such as those from "&&" are skipped, and a repeated key keeps its last value.
   */
  public static Map<String, String> getParams(String params) {
    Map<String, String> p = new HashMap<>();
    for (String param : params.split("[&]")) {
      String[] v = param.split("[=]", 2);
      if (v.length > 1) {
        p.put(v[0], v[1]);
      } else if (!v[0].isEmpty()) {
        p.put(v[0], "");
      }
    }
    return p;
  }

  /**
   * Renders asynchronously at full screen width and height, using APPEND_ASYNC; jsonInitData may
   * be null.
   */
  protected void renderPage(WXSDKInstance instance, String appId, String template, String url, String jsonInitData) {
    Map<String, Object> options = new HashMap<>();
    options.put("bundleUrl", url);
    instance.render(appId, template, options, jsonInitData, WXViewUtils
            .getScreenWidth(this), WXViewUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
  }

  private String getUrl(Uri uri) {
    String url = uri.toString();
    String scheme = uri.getScheme();
    if (uri.isHierarchical() &&
            (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "sinazc"))) {
      String tplUrl = uri.getQueryParameter("_wx_tpl");
      if (!TextUtils.isEmpty(tplUrl)) {
        url = tplUrl;
      }
    }
    return url;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (_tempwebView != null) {
      // 恢复WebView的JavaScript定时器
      _tempwebView.resumeTimers();
      // 恢复WebView
      _tempwebView.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (_tempwebView != null) {

      // 暂停WebView的JavaScript定时器
      _tempwebView.pauseTimers();

      // 暂停页面中第一个音频和视频
      _tempwebView.loadUrl("javascript:audioEty = document.getElementsByTagName('audio')[0]; audioEty.pause();");
      _tempwebView.loadUrl("javascript:videoEty = document.getElementsByTagName('video')[0]; videoEty.pause();");
      // 暂停WebView
      _tempwebView.onPause();
    }
  }

  @Override
  protected void preRenderPage() {
    // Progress is shown before rendering; onRenderSuccess hides it along with the tip view.
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Rebroadcasts the permission result locally under the action "requestPermission", so
    // listeners inside the app that did not receive the callback can react.
    Intent intent = new Intent("requestPermission");
    intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
    intent.putExtra("permissions", permissions);
    intent.putExtra("grantResults", grantResults);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  @Override
  public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    mProgressBar.setVisibility(View.GONE);
    mTipView.setVisibility(View.GONE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(isLocalPage() ? R.menu.main_scan : R.menu.main, menu);
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // parseActivityResult returns null when the result is not a scan, so the scan handling below
    // runs only for barcode requests.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (result != null) {
      if (result.getContents() == null) {
        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
      } else {
        handleDecodeInternally(result.getContents());
      }
    }

    // Every result is also passed to the share SDK, whatever its request code.
    super.onActivityResult(requestCode, resultCode, data);
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    if (requestCode == FILE_CHOOSER_RESULT_CODE) {

      // This early return also skips the Weibo step below for file-chooser results that arrive
      // with no pending callback.
      if (null == WXArticleActivity.uploadMessage && null == uploadMessageAboveL) return;
      // Cancelled results, or results without data, yield null, which tells the page that nothing
      // was picked.
      Uri result1 = data == null || resultCode != RESULT_OK ? null : data.getData();
      if (uploadMessageAboveL != null) {
        onActivityResultAboveL(requestCode, resultCode, data);
      } else if (uploadMessage != null) {
        uploadMessage.onReceiveValue(result1);
        // Cleared after delivery so a later result cannot reach a callback that has already been
        // answered.
        uploadMessage = null;
      }
    }
    if (WXShareModule.weiboapi != null) {
      WXShareModule.weiboapi.doResultIntent(data, this);
    }
  }

  private void handleDecodeInternally(String text) {
    if (!TextUtils.isEmpty(text)) {

      Uri uri = Uri.parse(text);
      Set<String> names = uri.getQueryParameterNames();
      // Only with dev support on, a "bundle" parameter switches the dynamic bundle URL and mode;
      // the activity then finishes so the setting takes effect on the next load.
      if (mIsDevSupportEnabled && names.contains("bundle")) {
        WXEnvironment.sDynamicMode = uri.getBooleanQueryParameter("debug", false);
        WXEnvironment.sDynamicUrl = uri.getQueryParameter("bundle");
        Toast.makeText(this, WXEnvironment.sDynamicMode ? "Has switched to Dynamic Mode" : "Has switched to Normal Mode", Toast.LENGTH_SHORT).show();
        finish();
        return;
      }
      // "_wx_devtool" sets the remote debug proxy and reloads the engine, staying on this screen.
      if (mIsDevSupportEnabled && names.contains("_wx_devtool")) {
        WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
        WXEnvironment.sDebugServerConnectable = true;
        WXSDKEngine.reload();
        Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show();
        return;
      }


      // The check order matters: dev-only parameters are handled first, then "_wx_debug" simply
      // finishes.
      if (text.contains("_wx_debug")) {
        Uri u1 = Uri.parse(text);
        String bundleUrl = u1.getQueryParameter("_wx_debug");
        finish();
      } else {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        // Any other scanned text is opened through this action, limited to this app's own package.
        Intent intent = new Intent("com.alibaba.weex.protocol.openurl");
        intent.setPackage(this.getPackageName());
        intent.setData(Uri.parse(text));
        startActivity(intent);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mShakeDetector != null) {
      mShakeDetector.stop();
    }
  }

  public void addCustomDevOption(String name, DevOptionHandler handler) {
    // Registers or replaces a developer option under its name.
    mCustomDevOptions.put(name, handler);
  }

  private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
    if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
      Uri[] results = null;
      if (resultCode == RESULT_OK && intent != null) {
        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        // Multiple picks arrive as ClipData with one URI per item.
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        // A single data string overrides any ClipData list, so when both exist only that one URI
        // is delivered.
        if (dataString != null)
          results = new Uri[]{Uri.parse(dataString)};
      }
      // Results stay null on cancel or when no intent is returned, which the WebView reads as no
      // selection.
      uploadMessageAboveL.onReceiveValue(results);
      uploadMessageAboveL = null;
    }
  }

  @Override
  public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

  }


  @Override
  public void onComplete() {
    // Reports "success" to the share module's callback; onError sends "" and onCancel sends
    // "cancel", so the page can tell the three outcomes apart.
    WXShareModule.shareback.invoke("success");
  }

  @Override
  public void onError(UiError error) {
    Toast.makeText(this, "失败" + error.errorMessage, Toast.LENGTH_LONG).show();
    WXShareModule.shareback.invoke("");
  }

  @Override
  public void onCancel() {
    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    WXShareModule.shareback.invoke("cancel");
  }
}
