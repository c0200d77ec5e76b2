/*
 * Hosts a Weex page and bridges native results back to it through static module callbacks.
 * onCreate picks the JS bundle in one of three ways: from an ad-launch type and link, from the
 * network when the host is allowed, or from app assets. renderPage then draws that bundle.
 * Permission results, scan results, file-chooser picks and Weibo share outcomes arrive as activity
 * callbacks and are forwarded to WXPermission, WXLocation, WXFile and WXShareModule. Selected
 * media are uploaded one at a time: upFile, upPhoto and upVideo chain through the shared vstart
 * index until vlength items are done.
 */
package com.sina.heimao;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.weex.commons.AbsWeexActivity;
import com.alibaba.weex.commons.util.DevOptionHandler;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.luck.picture.lib.entity.LocalMedia;
import com.sina.heimao.tool.FileRequestBody;
import com.sina.heimao.zcmodule.WXFile;
import com.sina.heimao.zcmodule.WXLocation;
import com.sina.heimao.zcmodule.WXPermission;
import com.sina.heimao.zcmodule.WXShareModule;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXViewUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPageActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor, WbShareCallback {

    private static final String WEEX_INDEX_URL = "http://127.0.0.1:12580/examples/build/index.js";
    private static final String TAG = "WXPageActivity";

    /**
     * Media chosen for upload; upFile, upPhoto and upVideo read items from it by index.
     */
    private List<LocalMedia> selectList;

    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Pending WebView file-chooser callbacks, the single-Uri form and the array form;
     * onActivityResult delivers the pick to whichever is set and then nulls it.
     */
    public static ValueCallback<Uri> uploadMessage;
    public static ValueCallback<Uri[]> uploadMessageAboveL;

    private ProgressBar mProgressBar;
    private TextView mTipView;
    /**
     * Page to render; a non-empty bundleUrl extra replaces the intent's data URI.
     */
    private Uri mUri;
    final private LinkedHashMap<String, DevOptionHandler> mCustomDevOptions = new LinkedHashMap<>();
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    /**
     * One client shared by every upload request in this activity.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Index of the media item currently uploading; progress and failure messages are prefixed with
     * it, e.g. "0progress42" or "1fail".
     */
    private int vstart = 0;
    /**
     * Number of items in the current upload batch; another item is started only while vstart <
     * vlength - 1.
     */
    private int vlength;

    /**
     * Asset path derived from mUri, relative to the assets root.
     */
    private String  filepath;
    /**
     * An adLaunchTag of "true" takes priority over any URI. Without it, a null mUri shows a toast
     * and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpage);
        mContainer = this.findViewById(R.id.container);
        mProgressBar = this.findViewById(R.id.progress);
        mTipView = this.findViewById(R.id.index_tip);
        setContainer(mContainer);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        Bundle	bundle = getIntent().getExtras();
        if (uri != null) {
            mUri = uri;
        }
        String type = "";
        String link = "";
        String jsurl = "";
        String jspath = "";
        String aplTag = "";
        String url = "";
        if(bundle != null){
            url = bundle.getString("bundleUrl");
            aplTag = bundle.getString("adLaunchTag");
            if (!TextUtils.isEmpty(url)) {
                mUri = Uri.parse(url);
            }

        }
        // Ad launches map type to a bundled asset and pass link as a query value, e.g. type "2"
        // with link "88" renders dist/views/tousu/tousuDetail.js with bundle URL ending "?id=88".
        // Any other type leaves jspath and jsurl empty.
        if( aplTag != null && aplTag.equals("true")) {
             type = bundle.getString("type");
             link = bundle.getString("link");
             if(type.equals("1")){
                 jsurl = "file://assets/dist/views/otherArticle/article.js?url="+link;
                 jspath = "dist/views/otherArticle/article.js";
             }else if(type.equals("2")){
                 jsurl = "file://assets/dist/views/tousu/tousuDetail.js?id="+link;
                 jspath = "dist/views/tousu/tousuDetail.js";
             }else if(type.equals("3")){
                 jsurl = "file://assets/dist/views/report/reportDetail.js?id="+link;
                 jspath = "dist/views/report/reportDetail.js";
             }
            renderPage(mInstance,getPackageName(),
                    WXFileUtils.loadAsset(jspath, this),jsurl, null);

        }else {
            if (mUri != null) {
                // A path of "/dist/views/a.js" becomes "dist/views/a.js": the leading slash is
                // dropped, and "../" segments are removed before the asset lookup.
                filepath = mUri.getPath(); //获取路径
                if (filepath != null) {
                    filepath = filepath.substring(1);
                    filepath = filepath.replace("../", "");
                }
                // Only a bundle whose host carries the word netchina as one of its labels is
                // rendered from the network.
                String host = Uri.parse(getUrl(mUri)).getHost();
                if (host != null && ("." + host + ".").contains(".netchina.")) {
                    // Replaces the first four characters with "http", so an http or https URL
                    // comes out unchanged and is rendered straight from the network.
                    String urlbund = getUrl(mUri).substring(4);
                    String urldm = "http" + urlbund;
                    mInstance.renderByUrl("WXPage", urldm, null, null, WXViewUtils.getScreenWidth(this), WXViewUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
                } else {
                    // Any other host is treated as a local asset path, with the full URL kept as
                    // bundleUrl so relative resources resolve against it.
                    renderPage(mInstance, getPackageName(), WXFileUtils.loadAsset(filepath, this), getUrl(mUri), null);
                }
            } else {
                Toast.makeText(this, "page is empty!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Splits a query string into a map. For example, "a=1&b=&c" gives {a=1, b="", c=""}, because
     * String.split drops the empty trailing part of "b=". An empty input yields an empty map, and
     * only the first value of "a=1=2" is kept.
     */
    public static Map<String, String> getParams(String param) {
        Map<String, String> params = new HashMap<String, String>();
        String[] temp;
        temp = param.split("[&]");
        for (String y : temp) {
            String[] m;
            m = y.split("[=]");
            if(m.length>1){
                params.put(m[0], m[1]);
            }else if(!m[0].isEmpty()){
                params.put(m[0], "");
            }
        }
        return params;
    }
    /**
     * Renders a JS template string at full screen size; usl is passed as the bundleUrl option so
     * the page knows its own address.
     */
    protected void renderPage(WXSDKInstance instance,String pageName, String template, String usl, String jsonInitData) {
        Map<String, Object> options = new HashMap<String, Object>();
        options. put("bundleUrl", usl);
        instance.render(
                pageName,
                template,
                options,
                jsonInitData,
                WXViewUtils.getScreenWidth(this),
                WXViewUtils.getScreenHeight(this),
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer nestedContainer) {
    }

    private String getUrl(Uri uri){
        String url = uri.toString();
        String scheme = uri.getScheme();
        if(uri.isHierarchical()){
            if(TextUtils.equals(scheme,"http") ||
                    TextUtils.equals(scheme,"https") ||
                    TextUtils.equals(scheme,"sinazc")) {
                String wsBundle = uri.getQueryParameter("_wx_tpl");
                if (!TextUtils.isEmpty(wsBundle))
                    url = wsBundle;
            }
        }
        return url;
    }

    /**
     * The spinner shown here is hidden again in onRenderSuccess together with the tip text.
     */
    @Override
    protected void preRenderPage() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Every result is first broadcast locally as "requestPermission" with the code, permissions
     * and grants as extras. After that, codes 10 and 20 are answered directly to their Weex
     * modules.
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestcode,permissions,grantResults);
        final Intent requestPermissions = new Intent("requestPermission");
        requestPermissions.putExtra("REQUEST_PERMISSION_CODE",requestcode);
        requestPermissions.putExtra("permissions", permissions);
        requestPermissions.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestPermissions);
        // Code 10 reports "true" when the first two grants succeeded, "0" when the storage
        // rationale should be shown, and "false" otherwise. invokeAndKeepAlive leaves the callback
        // usable for later requests.
        if(requestcode == 10){
            if  (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                WXPermission.permissioncallback.invokeAndKeepAlive("true");
            }else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                WXPermission.permissioncallback.invokeAndKeepAlive("0");
            }else{
                WXPermission.permissioncallback.invokeAndKeepAlive("false");
            }
        }else if (requestcode == 20){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                AMapLocationListener mLocationListener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        if (amapLocation != null) {
                            if (amapLocation.getErrorCode() == 0) {
                                Map result = new HashMap();
                                result.put("code", 1);
                                result.put("province", amapLocation.getProvince());
                                result.put("city", amapLocation.getCity());
                                result.put("district", amapLocation.getDistrict());
                                result.put("citycode", amapLocation.getCityCode());
                                result.put("adcode", amapLocation.getAdCode());
                                WXLocation.locCallback.invoke(result);

                            } else {
                                Map result = new HashMap();
                                result.put("code", 0);
                                result.put("description", amapLocation.getErrorInfo());
                                WXLocation.locCallback.invoke(result);

                            }
                        }
                    }
                };
                // The listener is attached before startLocation so the first fix is not missed.
                WXLocation.mLocationClient.setLocationListener(mLocationListener);
                WXLocation.mLocationClient.startLocation();
             }else{
                // A denial is reported as code 0 with errorCode "2" and no location lookup.
                Map result = new HashMap();
                result.put("code", 0);
                result.put("errorCode", "2");
                result.put("description", "Authorization");
                WXLocation.locCallback.invoke(result);
            }
        }

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
    }

    /**
     * Local pages get the scan menu, other pages the main menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(isLocalPage() ? R.menu.main_scan : R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Returns the file's bytes as one Base64 line, since NO_WRAP adds no line breaks. An empty
     * path returns null, and any read error is printed and also yields null. The stream is closed
     * in every case.
     */
    public static String imageToBase64(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result =null;
        try{
            is = new FileInputStream(path);
            //创建一个字节数组
            data = new byte[is.available()];
            is.read(data);  //将byte 数组 读入
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                if(is !=null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Uploads selectList[vstart] as the multipart field "imgfile" to WXFile.imageurl with a
     * Referer header. Nothing is sent when imageurl is null. The response handler sends the next
     * item through upFile, so items go up strictly one after another.
     */
    public void upPhoto(){

        LocalMedia media = selectList.get(vstart);
        String	path= media.getPath(); //获取路径
        File f=new File(path);
        String last_name = f.getName();
        // Streams the file and reports the progress value through the kept-alive file callback,
        // tagged with the current index.
        final RequestBody imgfile  = new FileRequestBody(f,MEDIA_TYPE_JPEG,new FileRequestBody.UploadProgress(){
            @Override
            public void progress(int fileSize) {
                WXFile.filecallback.invokeAndKeepAlive(vstart +"progress"+fileSize);
            }
        });
        final MultipartBody body  = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imgfile",last_name,imgfile)
                .build();
        Request request ;
        if(WXFile.imageurl != null) {
            // Head-portrait uploads also carry WXFile.portraitParam as the Cookie header.
            if(WXFile.imageurl.contains("update_headportrait")){
                request = OkHttp3Instrumentation.build(new Request.Builder()
                        .addHeader("Referer", WXFile.imageurl ) //加请求头
                        .addHeader("Cookie",WXFile.portraitParam) //加请求头
                        .url(WXFile.imageurl)
                        .post(body));
            }else {
                request = OkHttp3Instrumentation.build(new Request.Builder()
                        .addHeader("Referer", WXFile.imageurl)
                        .url(WXFile.imageurl)
                        .post(body));
            }
            // OkHttp runs these callbacks on a background thread; a transport failure reports
            // "<index>fail" and stops the chain.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    WXFile.filecallback.invokeAndKeepAlive(vstart + "fail");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Before reading the server reply, the page first receives the local path
                        // and size of the uploaded media as JSON.
                        JSONObject json = new JSONObject();
                        json.put("cover", path);
                        json.put("width", media.getWidth());
                        json.put("height", media.getHeight());
                        WXFile.filecallback.invokeAndKeepAlive(json.toString());
                        BufferedSource source = response.body().source();
                        // Buffers the whole body; reading a clone leaves the buffer itself intact,
                        // and the text is parsed as JSON.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.getBuffer();
                        Charset UTF8 = Charset.forName("UTF-8");
                        String bufferString = buffer.clone().readString(UTF8);
                        JSONObject res = new JSONObject(bufferString);
                        // For example, with vlength 3, indexes 0 and 1 send their reply kept alive
                        // and advance. Index 2 uses invoke, which releases the callback after this
                        // last reply.
                        if (vstart < vlength - 1) {
                            WXFile.filecallback.invokeAndKeepAlive(res.toString());
                            vstart = vstart + 1;
                            upFile();
                        } else {
                            WXFile.filecallback.invoke(res.toString());
                            response.body().close();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uploads a non-image file under the field "file", with an empty "imgfile" field beside it, to
     * WXFile.imageurl.
     */
    public void upVideo(int mode) {
        // Always takes the first selected item, whatever vstart is.
        LocalMedia media = selectList.get(0);
        File f = new File(media.getPath());
        String last_name = f.getName();

        final RequestBody imgfile = new FileRequestBody(f, MEDIA_TYPE_JPEG, new FileRequestBody.UploadProgress() {
            @Override
            public void progress(int fileSize) {
                WXFile.filecallback.invokeAndKeepAlive(vstart + "progress" + fileSize);
            }
        });
        final MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imgfile", "")
                .addFormDataPart("file", last_name, imgfile)
                .build();

        Request request = OkHttp3Instrumentation.build(new Request.Builder()
                .addHeader("Referer", WXFile.imageurl)//加请求头
                .url(WXFile.imageurl)
                .post(body));

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WXFile.filecallback.invokeAndKeepAlive(vstart + "fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obiect = new JSONObject();
                    obiect.put("cover", media.getPath());
                    obiect.put("width", media.getWidth());
                    obiect.put("height", media.getHeight());
                    WXFile.filecallback.invokeAndKeepAlive(obiect.toString());
                    BufferedSource source = response.body().source();
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.getBuffer();
                    Charset UTF8 = Charset.forName("UTF-8");
                    String bufferString = buffer.clone().readString(UTF8);
                    JSONObject res = new JSONObject(bufferString);
                    // Every reply here is sent with invokeAndKeepAlive, including the last one,
                    // and the chain continues through upFile while items remain.
                    WXFile.filecallback.invokeAndKeepAlive(res.toString());
                    if (vstart < vlength - 1) {
                        vstart = vstart + 1;
                        upFile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the upload path from the current item's file name, as judged by WXFile.isImageFile.
     */
    public void upFile() {
        LocalMedia media = selectList.get(vstart);
        if (WXFile.isImageFile(new File(media.getPath()).getName().toString())) {
            upPhoto();
        } else {
            upVideo(1);
        }
    }
    /**
     * Weibo share outcomes map to "success", "" for an error and "cancel" for the share callback.
     */
    @Override
    public void onComplete() {
        WXShareModule.shareback.invoke("success");
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(this, "失败"+ uiError.errorMessage, Toast.LENGTH_LONG).show();
        WXShareModule.shareback.invoke("");
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        WXShareModule.shareback.invoke("cancel");
    }

    /**
     * One result is offered to several consumers in turn: the barcode scanner, the base class, the
     * Umeng share SDK, the WebView file chooser, and the Weibo API when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for requests the scanner did not start; a null content means the scan was
        // cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            if (contents == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                handleDecodeInternally(result.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no chooser callback is waiting, so the Weibo result handling
            // below is skipped as well.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or missing data becomes null, which the older callback receives as
            // no file chosen.
            Uri result2 = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result2);
                uploadMessage = null;
            }
        }

        if (WXShareModule.weiboapi != null) {
            WXShareModule.weiboapi.doResultIntent(data, this);
        }

    }



    /**
     * Scanned text either switches debug modes or is opened as a page. On debuggable builds, a
     * "bundle" parameter sets dynamic mode from "debug" and closes the screen, and "_wx_devtool"
     * points remote debugging at that address and reloads the engine. Any other text is shown and
     * opened through the openurl intent.
     */
    private void handleDecodeInternally(String result) {
        if (!TextUtils.isEmpty(result)) {
            Uri uri = Uri.parse(result);
            if (WXEnvironment.isApkDebugable() && uri.getQueryParameterNames().contains("bundle")) {
                WXEnvironment.sDynamicMode = uri.getBooleanQueryParameter("debug", false);
                WXEnvironment.sDynamicUrl = uri.getQueryParameter("bundle");
                Toast.makeText(this, WXEnvironment.sDynamicMode ? "Has switched to Dynamic Mode" : "Has switched to Normal Mode", Toast.LENGTH_SHORT).show();
                finish();
            } else if (WXEnvironment.isApkDebugable() && uri.getQueryParameterNames().contains("_wx_devtool")) {
                String devtool = uri.getQueryParameter("_wx_devtool");
                WXEnvironment.sRemoteDebugProxyUrl = devtool;
                WXEnvironment.sDebugServerConnectable = true;
                WXSDKEngine.reload();
                Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show();
            } else if (result.contains("_wx_debug")) {
                Uri.parse(result).getQueryParameter("_wx_debug");

                finish();

            } else {
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                // The package is set so only this app resolves the open-url action.
                Intent intent = new Intent("com.alibaba.weex.protocol.openurl");
                intent.setPackage(WXPageActivity.this.getPackageName());
                intent.setData(Uri.parse(result));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the Uri array for the array-form callback. ClipData supplies multiple picks, but a
     * non-null data string replaces them with that single URI. A cancelled result delivers null.
     * The callback is then cleared so it is answered only once.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


}
