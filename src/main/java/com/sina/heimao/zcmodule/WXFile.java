/*
 * Lets JavaScript pick photos and upload them one at a time as multipart form posts. getFile
 * stores the callback and upload URL in static fields, checks storage permission, then opens a
 * single-choice gallery for head-portrait URLs or a picker of up to nine images otherwise. The
 * picked list goes into selectList, and upPhoto uploads the item at index vstart; on a JSON reply
 * it advances vstart and calls itself, so files go strictly in sequence. Progress, per-file info,
 * failures and server replies all reach JavaScript as strings through the one shared callback.
 */
package com.sina.heimao.zcmodule;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.sina.heimao.tool.FileRequestBody;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class WXFile extends WXModule {

    private static final String PREFIX_IMAGE = "image/";
    private static final String PREFIX_AUDIO = "audio/";
    private static final String PREFIX_VIDEO = "video/";
    /**
     * Every file is sent with this type, whatever its real format.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    private ArrayList<LocalMedia> selectList;
    private Uri mUri;
    /**
     * These are static and shared by all module instances; upPhoto reads them at each step, so
     * they hold whatever the latest getFile call set.
     */
    public static String imageurl;
    public static String videourl;
    public static String portraitParam;
    public static JSCallback filecallback;

    /**
     * Index into selectList of the file now uploading; vlength is the list size, and the chain
     * ends after index vlength - 1.
     */
    private int vstart = 0;
    private int vlength;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Get mime type
     *
     * @param file
     */

    private static String getMimeType(String file) {
        // The type comes from the file name's extension alone; an unknown extension gives null.
        return URLConnection.getFileNameMap().getContentTypeFor(file);
    }

    /**
     * 此方法判断文件是否是图片
     */
    public static boolean isImageFile(String mFilePath) {
        // 获取文件的MimeType
        String fileType = getMimeType(mFilePath);
        // Example: "a.jpg" maps to "image/jpeg", which contains "image/", so true; an empty path
        // gives false.
        return !TextUtils.isEmpty(mFilePath) && fileType != null && fileType.contains(PREFIX_IMAGE);
    }


    @JSMethod(uiThread = true)
    public void getFile(String type, String uploadurl, JSCallback fcallback, String praram) {
        // Stored first, so even the permission path leaves this callback as the one later uploads
        // use.
        filecallback = fcallback;
        // Types other than "photo" only store the callback.
        if (type.equals("photo")) {
            imageurl = uploadurl;


            // Permission is requested only when both storage permissions are missing; otherwise
            // the gallery opens.
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code is 11 for head-portrait URLs and 9 otherwise, and this call
                // opens no gallery.
                if (imageurl.contains("update_headportrait")) {
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                } else {
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 9);
                }
            } else {


                if (imageurl.contains("update_headportrait")) {
                    // Kept for upPhoto, which sends it as the Cookie header on portrait uploads.
                    portraitParam = praram;
                    PictureSelector.create((Activity) mWXSDKInstance.getContext())
                            .openGallery(SelectMimeType.ofImage())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .setImageEngine(PicassoEngine.createPicassoEngine())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    selectList = result;
                                    // Starts the chain: vstart goes back to 0 and vlength to the
                                    // pick count, then JavaScript first hears, for three images,
                                    // "3total" before index 0 uploads.
                                    vlength = selectList.size();
                                    vstart = 0;
                                    if (filecallback != null) {
                                        filecallback.invokeAndKeepAlive(vlength + "total");
                                    }

                                    upPhoto();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                } else {
                    PictureSelector.create((Activity) mWXSDKInstance.getContext())
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(PicassoEngine.createPicassoEngine())
                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                            .setMaxSelectNum(9)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    selectList = result;
                                    // Same chain start as the portrait branch; the nine-image cap
                                    // means at most "9total".
                                    vlength = selectList.size();
                                    vstart = 0;
                                    if (filecallback != null) {
                                        filecallback.invokeAndKeepAlive(vlength + "total");
                                    }

                                    upPhoto();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }


            }
        }


    }

    public void upPhoto() {


        // Precondition: selectList holds at least vstart + 1 items, as set by the picker result.
        LocalMedia media = selectList.get(vstart);
        String filepath = media.getRealPath();
        File file = new File(filepath);
        String imageName = file.getName();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file goes as form field "imgfile" under its own name; each progress value is sent
        // with the index, so index 0 at 45 gives "0progress45".
        builder.addFormDataPart("imgfile", imageName, new FileRequestBody(file, MEDIA_TYPE_JPEG, new FileRequestBody.UploadProgress() {
            @Override
            public void progress(int progress) {
                filecallback.invokeAndKeepAlive(vstart + "progress" + progress);
            }
        }));
        MultipartBody mbody = builder.build();


        // With no upload URL set, nothing is sent and no callback fires.
        if (imageurl != null) {

            Request request;
            // Both requests carry the upload URL as Referer; portrait uploads also send
            // portraitParam as Cookie.
            if (imageurl.contains("update_headportrait")) {
                request = OkHttp3Instrumentation.build(new Request.Builder().addHeader("Referer", imageurl).addHeader("Cookie", portraitParam).url(imageurl).post(mbody));
            } else {
                request = OkHttp3Instrumentation.build(new Request.Builder().addHeader("Referer", imageurl).url(imageurl).post(mbody));

            }

            // enqueue runs the call on OkHttp's threads, so the callbacks below, and each next
            // upload, start off the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure sends, for index 2, "2fail", and stops the chain: later
                    // files are not sent.
                    filecallback.invokeAndKeepAlive(vstart + "fail");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        // Before the reply is read, JavaScript gets the local path and picked size
                        // of this file as JSON with keys cover, width and height.
                        JSONObject demoJsonObject = new JSONObject();
                        demoJsonObject.put("cover", filepath);
                        demoJsonObject.put("width", media.getWidth());
                        demoJsonObject.put("height", media.getHeight());
                        filecallback.invokeAndKeepAlive(demoJsonObject.toString());

                        BufferedSource bufferedSource = response.body().source();

                        // Requesting Long.MAX_VALUE buffers the whole body, and a clone is read so
                        // the buffer itself is left intact.
                        bufferedSource.request(Long.MAX_VALUE);
                        Buffer buffer = bufferedSource.getBuffer();
                        Charset UTF8 = Charset.forName("UTF-8");
                        String body = buffer.clone().readString(UTF8);
                        // The reply is fully read, so the call ends here whatever the reply holds.
                        response.close();
                        JSONObject jsonObject = new JSONObject(body);
                        // Example: with three files, indexes 0 and 1 pass their reply on with
                        // keep-alive and move on, while index 2 sends its reply with invoke as the
                        // final one.
                        if (vstart < vlength - 1) {
                            filecallback.invokeAndKeepAlive(jsonObject.toString());
                            vstart++;
                            upPhoto();
                        } else {
                            filecallback.invoke(jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON counts as a failure of this file, as in
                        // onFailure, and ends the chain.
                        e.printStackTrace();
                        filecallback.invokeAndKeepAlive(vstart + "fail");
                    }
                }
            });
        }
    }


}
