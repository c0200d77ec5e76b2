/*
 * Bridges Weex JavaScript calls to native social sharing. Each weexShare variant parses a JSON
 * parameter string into the module's fields, stores the JS callback in the static shareback, and
 * opens an Umeng share board whose buttons differ by variant. When a button is tapped,
 * shareBoardlistener reads those fields, chooses by the numeric sharetype and the pagestr mode,
 * and builds a Weibo, Douyin or WeChat share, then logs a click event. Results reach JS through
 * umShareListener, the board's dismiss listener or getDouyinPic. getScreenPic must run before a
 * type-3 share or savePic, because it fills shareScreenPic, screenBitmap and the Weibo image those
 * paths read.
 */
package com.sina.heimao.zcmodule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.sina.heimao.WXApplication;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.simalog.SimaStatisticManager;
import com.sina.heimao.zccomponent.WebViewScreenshot;
import com.sina.weibo.core.SdkListener;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.log.WLogConfigWrapper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance fields are filled by the most recent weexShare call and read later, when the user
 * taps a platform. The three static fields are shared by every module instance, so a newer call on
 * any instance replaces the callback and the Weibo API object an older board would use.
 */
public class WXShareModule extends WXModule {
    /**
     * Image built from the JSON "img" URL with quality compression. It serves as the web-link
     * thumbnail, the mini-program thumbnail and the type-2 picture.
     */
    public UMImage sharePic;
    /**
     * Mode set by the calling variant: "" for weexShare, "linkstr" for weexShareNew1 and "picstr"
     * for weexShareNew2. It picks the tracking event in onclick, and in shareDouyinPic it decides
     * between a public share and a contact share.
     */
    public String pagestr;
    /**
     * Weibo text: the JSON "text" value with shareUrl appended directly. For example, text "abc"
     * and url "u1" give "abcu1".
     */
    public String shareText;
    public String shareTitle;
    public String shareUrl;
    /**
     * Description text. It is used by WeChat web and mini-program cards and by the Douyin contact
     * card, and for type 4 on Moments it is folded into the title.
     */
    public String wxText;
    public String sharePicUrl;
    /**
     * Set only by getScreenPic. It is the image for type-3 shares to WeChat, Moments, Favorites
     * and Douyin friends.
     */
    public UMImage shareScreenPic;
    public String screenurl;
    public String sn;
    /**
     * Last screenshot bitmap. getScreenPic writes it, and only savePic reads it.
     */
    public Bitmap screenBitmap;
    /**
     * Kept as a string and parsed in onclick. Value 0 means a mini program on WeChat, 2 an image,
     * 3 the screenshot and 4 a company share; other values share a web link. A non-numeric value
     * makes Integer.parseInt throw there.
     */
    public String sharetype;
    public String douyinShareTitle;
    public String douyinShareUrl;
    /**
     * Recreated on every Weibo tap. The handler reads it when the picture download finishes.
     */
    public static IWBAPI weiboapi;
    /**
     * Set by each board call. It receives success/fail/cancel from umShareListener, "" from an
     * empty dismiss, or the messages from getDouyinPic.
     */
    public static JSCallback shareback;
    /**
     * Set by savePic and answered by saveBitmap.
     */
    public static JSCallback screenback;
    /** Whether a platform was picked on the board that is open. */
    private boolean boardPicked;
    /**
     * One message object reused across Weibo shares. Its text is reset on each Weibo tap, while
     * its image is left by getScreenPic or set by the handler, so a share sends whatever image was
     * stored last.
     */
    WeiboMultiMessage weibomessage = new WeiboMultiMessage();
    /**
     * Negates the stored preference, which defaults to true. An unset preference therefore gives
     * false, and the result is passed as the last argument of registerApp.
     */
    private boolean isPrivateParamForbidden = !SharedPreferenceUtil.getBooleanPref(
            WXApplication.getAppContext(), "isPrivateParamForbidden", true);
    /**
     * Used only by the WeChat, Moments and Favorites shares; Weibo and Douyin shares do not report
     * through it. onStart sends nothing, so JS receives exactly one of the three results.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            shareback.invoke("success");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            shareback.invoke("fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareback.invoke("cancel");
        }
    };

    /**
     * Handler created on the constructing thread's looper. It moves the download result off
     * OkHttp's background thread before the Weibo API is called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The downloaded bytes replace any image left by getScreenPic before the message
                // is shared.
                case SUCCESS:
                    byte[] imageByte = (byte[]) msg.obj;
                    ImageObject imageObject = new ImageObject();
                    imageObject.imageData = imageByte;
                    weibomessage.imageObject = imageObject;
                    weiboapi.shareMessage(weibomessage, false);
                    break;
                case FALL:
                    // Without the picture the text goes alone, not with an earlier share's image.
                    weibomessage.imageObject = null;
                    weiboapi.shareMessage(weibomessage, false);
                    break;
            }
        }
    };

    /**
     * Message codes that getHttpBitmap's callback posts to handler.
     */
    private static final int SUCCESS = 1;
    private static final int FALL = 2;

    /**
     * Fetches the picture for a non-type-3 Weibo share. A new client is built per call and the
     * request is enqueued, so the Weibo share itself happens later, from handler, with the bytes
     * on success or without a picture on failure.
     */
    private void getHttpBitmap(String url) {
        OkHttpClient client = new OkHttpClient();

        Request request = OkHttp3Instrumentation.build(new Request.Builder().url(url));
        Call call = client.newCall(request);

        //异步调用,并设置回调函数
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download still shares, on the handler's thread, without a picture.
                handler.sendEmptyMessage(FALL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error shares without a picture. Otherwise the whole body is read into
                // memory and treated as the image bytes.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(FALL);
                    return;
                }
                byte[] pictureBytes = response.body().bytes();
                // obtainMessage takes a pooled Message already targeted at handler, and the bytes
                // ride in obj.
                Message message = handler.obtainMessage();
                message.obj = pictureBytes;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Runs when a board button is tapped. It marks the board as picked, parses sharetype, and
     * builds a UMWeb from shareUrl, shareTitle, sharePic and wxText that several branches reuse.
     * It then dispatches on the button keyword and logs a tracking event.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Set before the share starts so the dismiss listener, whenever the board closes, does
            // not also answer JS with "".
            boardPicked = true;
            // For example, sharetype "3" gives 3. A null or non-numeric value throws
            // NumberFormatException here, before any share.
            int type = Integer.parseInt(sharetype);
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);//标题
            web.setThumb(sharePic);  //缩略图
            web.setDescription(wxText);
            // Every button on these boards is added with addButton, and such custom buttons arrive
            // with a null share_media, so they are told apart by mKeyword. A non-null share_media
            // falls through with nothing sent.
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("sinaweibo")) {
                    // A fresh Weibo API is created and registered on each tap. The static field
                    // keeps it for the handler, which may share after this method returns.
                    weiboapi = WBAPIFactory.createWBAPI((Activity) mWXSDKInstance.getContext());
                    // Bundles the app key, redirect URL, requested scope list and signature that
                    // registerApp needs.
                    AuthInfo authInfo = new AuthInfo(WXApplication.getAppContext(), "YOUR_WEIBO_APP_KEY",
                            "https://api.weibo.com/oauth2/default.html",
                            "email,direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write",
                            "YOUR_WEIBO_APP_SIGNATURE");
                    // The listener's callbacks do nothing; getUid returns an empty string and
                    // getSid returns null.
                    weiboapi.registerApp(mWXSDKInstance.getContext(),
                            authInfo, new SdkListener() {
                                @Override
                                public void onSdkInitSuccess() {
                                }

                                @Override
                                public void onSdkInitFailed(Exception e) {
                                }

                                @Override
                                public String getUid() {
                                    return "";
                                }

                                @Override
                                public String getSid() {
                                    return null;
                                }

                                @Override
                                public void configWLog(WLogConfigWrapper wLogConfigWrapper) {

                                }

                                @Override
                                public void onWLogInitFinish() {

                                }
                            }, isPrivateParamForbidden);
                    // Only the text is set here. The image comes from getScreenPic or from the
                    // download.
                    TextObject textObject = new TextObject();
                    textObject.text = shareText;
                    weibomessage.textObject = textObject;
                    // Type 3 shares at once with the image weibomessage already holds, normally
                    // the screenshot. Every other type first downloads sharePicUrl and shares from
                    // the handler.
                    if (type == 3) {
                        weiboapi.shareMessage(weibomessage, false);
                    } else {
                        getHttpBitmap(sharePicUrl);
                    }
                    // Type 4 logs company_share. In linkstr mode types 0 and 1 log complaint_share
                    // or common_share. In picstr mode the event is common_sharepic when
                    // douyinShareTitle contains the fixed marker text, otherwise
                    // complaint_sharepic. With pagestr "" nothing more is logged; for example,
                    // weexShare with type 1 logs nothing.
                    if (type == 4) {
                        umengclick("company_share", "weibo");
                    } else {
                        if (pagestr == "linkstr") {
                            if (type == 0) {
                                umengclick("complaint_share", "weibo");
                            } else if (type == 1) {
                                umengclick("common_share", "weibo");
                            }
                        } else if (pagestr == "picstr") {
                            if (douyinShareTitle.contains("集体投诉")) {
                                umengclick("common_sharepic", "weibo");
                            } else {
                                umengclick("complaint_sharepic", "weibo");
                            }
                        }
                    }
                } else if (snsPlatform.mKeyword.equals("bytedance")) {
                    // Only weexShareNew1 offers this button, and only it sets screenurl, which
                    // getDouyinPic screenshots afresh.
                    getDouyinPic();
                    if (type == 0) {
                        umengclick("complaint_share", "douyin");
                    } else if (type == 1) {
                        umengclick("common_share", "douyin");
                    }
                } else if (snsPlatform.mKeyword.equals("bytedance_friends")) {
                    // Type 3 sends the stored screenshot as an image. Any other type sends a web
                    // card to Douyin contacts.
                    if (type == 3) {
                        shareDouyinPic(shareScreenPic);
                        if (douyinShareTitle.contains("集体投诉")) {
                            umengclick("common_sharepic", "douyin-haoyou");
                        } else {
                            umengclick("complaint_sharepic", "douyin-haoyou");
                        }
                    } else {
                        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(
                                (Activity) mWXSDKInstance.getContext());
                        if (douYinOpenApi == null) {
                            // 如果此时没有初始化，则初始化
                            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY");
                            DouYinOpenApiFactory.init(douYinOpenConfig);
                            douYinOpenApi = DouYinOpenApiFactory.create((Activity) mWXSDKInstance.getContext());
                        }
                        // 分享网页到抖音好友，封装 ShareToContact.Request
                        ContactHtmlObject contactHtmlObject = new ContactHtmlObject();
                        // The card uses the Douyin URL and title together with the shared
                        // description and the "img" URL as thumbnail.
                        contactHtmlObject.setHtml(douyinShareUrl);
                        contactHtmlObject.setDiscription(wxText);
                        contactHtmlObject.setTitle(douyinShareTitle);
                        contactHtmlObject.setThumbUrl(sharePicUrl);
                        ShareToContact.Request request = new ShareToContact.Request();
                        request.htmlObject = contactHtmlObject;
                        douYinOpenApi.shareToContacts(request);
                        if (type == 0) {
                            umengclick("complaint_share", "douyin-haoyou");
                        } else if (type == 1) {
                            umengclick("common_share", "douyin-haoyou");
                        }
                    }
                } else if (snsPlatform.mKeyword.equals("weixin")) {
                    // A mini-program card opens the path with sn appended. For example, sn "123"
                    // gives "pages/view/main?sn=123".
                    if (type == 0) {//小程序分享
                        UMMin umMin = new UMMin(shareUrl);
                        umMin.setThumb(sharePic);
                        umMin.setTitle(shareTitle);
                        umMin.setDescription(wxText);
                        umMin.setPath("pages/view/main?sn=" + sn);
                        umMin.setUserName("YOUR_MINI_PROGRAM_ID");
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(umMin).setCallback(umShareListener).share();
                    } else if (type == 3) {
                        // Types 3 and 2 send the title as text plus an image: the screenshot for
                        // type 3 and the "img" picture for type 2. Types 1, 4 and any others fall
                        // to the web link.
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN).withText(shareTitle)
                                .withMedia(shareScreenPic).setCallback(umShareListener).bySystem().share();
                    } else if (type == 2) {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN).withText(shareTitle)
                                .withMedia(sharePic).setCallback(umShareListener).bySystem().share();
                    } else {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                                .setCallback(umShareListener).share();
                    }
                    // Same tracking scheme as the Weibo branch, with the WeChat chats label.
                    if (type == 4) {
                        umengclick("company_share", "weixin-chats");
                    } else {
                        if (pagestr == "linkstr") {
                            if (type == 0) {
                                umengclick("complaint_share", "weixin-chats");
                            } else if (type == 1) {
                                umengclick("common_share", "weixin-chats");
                            }
                        } else if (pagestr == "picstr") {
                            if (douyinShareTitle.contains("集体投诉")) {
                                umengclick("common_sharepic", "weixin-chats");
                            } else {
                                umengclick("complaint_sharepic", "weixin-chats");
                            }
                        }
                    }
                } else if (snsPlatform.mKeyword.equals("circle")) {
                    // Moments has no mini-program path, so type 0 shares the web link here.
                    if (type == 3) {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(shareTitle)
                                .withMedia(shareScreenPic).setCallback(umShareListener).bySystem().share();
                    } else if (type == 2) {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(shareTitle)
                                .withMedia(sharePic).setCallback(umShareListener).bySystem().share();
                    } else {
                        if (type == 4) {
                            // For example, title "A" and description "B" give the card title
                            // "A：B".
                            web.setTitle(shareTitle + "：" + wxText);
                        }
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                                .setCallback(umShareListener).share();
                    }
                    // Same tracking scheme, with the Moments label.
                    if (type == 4) {
                        umengclick("company_share", "weixin-moments");
                    } else {
                        if (pagestr == "linkstr") {
                            if (type == 0) {
                                umengclick("complaint_share", "weixin-moments");
                            } else if (type == 1) {
                                umengclick("common_share", "weixin-moments");
                            }
                        } else if (pagestr == "picstr") {
                            if (douyinShareTitle.contains("集体投诉")) {
                                umengclick("common_sharepic", "weixin-moments");
                            } else {
                                umengclick("complaint_sharepic", "weixin-moments");
                            }
                        }
                    }
                } else if (snsPlatform.mKeyword.equals("wxfav")) {
                    // Favorites sends shareText (text plus URL) rather than the title, and is not
                    // routed through bySystem.
                    if (type == 3) {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).withText(shareText)
                                .withMedia(shareScreenPic).setCallback(umShareListener).share();
                    } else if (type == 2) {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).withText(shareText)
                                .withMedia(sharePic).setCallback(umShareListener).share();
                    } else {
                        new ShareAction((Activity) mWXSDKInstance.getContext()).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).withMedia(web)
                                .setCallback(umShareListener).share();
                    }
                    // Same tracking scheme, with the Favorites label.
                    if (type == 4) {
                        umengclick("company_share", "weixin-favorites");
                    } else {
                        if (pagestr == "linkstr") {
                            if (type == 0) {
                                umengclick("complaint_share", "weixin-favorites");
                            } else if (type == 1) {
                                umengclick("common_share", "weixin-favorites");
                            }
                        } else if (pagestr == "picstr") {
                            if (douyinShareTitle.contains("集体投诉")) {
                                umengclick("common_sharepic", "weixin-favorites");
                            } else {
                                umengclick("complaint_sharepic", "weixin-favorites");
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends a custom statistics event through SimaStatisticManager, passing clickid first and the
     * platform label last; the other arguments are fixed.
     */
    public void umengclick(String clickid, String name) {
        SimaStatisticManager.get().sendSimaCustomEvent(clickid, "sys", "click", "", "tab", name);
    }

    /**
     * //分享讨论及截屏
     */
    @JSMethod(uiThread = true)
    public void weexShare(String initparams, JSCallback callback) {
        // The callback is static, so the last caller owns it. The share listener answers success,
        // fail or cancel, and closing the board with nothing picked invokes it with "". A plain
        // invoke is one-shot in Weex, so whichever of these fires first is the only result JS sees.
        shareback = callback;
        // Reset so that a new board starts unpicked, even after an earlier board was used.
        boardPicked = false;
        // The empty mode makes onclick log only company_share events for this board.
        pagestr = "";
        JSONObject obj;
        // Keys are read in order. A missing key throws JSONException, which leaves that field and
        // every later one holding the previous call's value, and the board still opens.
        try {
            obj = new JSONObject(initparams);
            shareTitle = obj.get("wx_title").toString();
            wxText = obj.get("wx_desc").toString();
            shareUrl = obj.get("url").toString();
            sharetype = obj.get("sharetype").toString();
            sn = obj.get("sn").toString();
            shareText = obj.get("text").toString() + shareUrl;
            sharePicUrl = obj.get("img").toString();
            // The image is built from the URL here and given QUALITY compression.
            sharePic = new UMImage(mWXSDKInstance.getContext(), sharePicUrl);
            sharePic.compressStyle = UMImage.CompressStyle.QUALITY;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareBoardConfig config = new ShareBoardConfig();
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        config.setTitleText("请选择分享平台");
        config.setIndicatorVisibility(false);
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a board closed with nothing picked answers here; a picked platform answers
                // with the share's own result.
                if (!boardPicked) {
                    shareback.invoke("");
                }
            }
        });
        // Arguments are label, the keyword onclick matches, and icon resource names. Weibo is
        // always offered.
        shareAction.addButton("新浪微博", "sinaweibo", "umeng_socialize_sina", "umeng_socialize_sina");
        // The three WeChat buttons appear only when WeChat is installed.
        if (UMShareAPI.get(mWXSDKInstance.getContext()).isInstall((Activity) mWXSDKInstance.getContext(), SHARE_MEDIA.WEIXIN)) {
            shareAction.addButton("微信", "weixin", "umeng_socialize_wechat", "umeng_socialize_wechat")
                    .addButton("微信朋友圈", "circle", "umeng_socialize_wxcircle", "umeng_socialize_wxcircle")
                    .addButton("微信收藏", "wxfav", "umeng_socialize_fav", "umeng_socialize_fav");
        }
        // Taps go to shareBoardlistener; closing the board runs the dismiss listener.
        shareAction.setShareboardclickCallback(shareBoardlistener).open(config);
    }

    /**
     * //分享讨论及截屏
     */
    @JSMethod(uiThread = true)
    public void weexShareNew1(String initparams, JSCallback callback) {
        // Same flow as weexShare in linkstr mode. It also reads the Douyin title, the Douyin URL
        // and the screenshot page URL, and it offers six buttons with no install check.
        shareback = callback;
        boardPicked = false;
        pagestr = "linkstr";
        JSONObject obj;
        try {
            obj = new JSONObject(initparams);
            // The Douyin keys are read first, so if one is missing the WeChat fields keep the
            // previous call's values.
            douyinShareTitle = obj.get("douyin_title").toString();
            douyinShareUrl = obj.get("douyin_url").toString();
            screenurl = obj.get("screenurl").toString();
            shareTitle = obj.get("wx_title").toString();
            wxText = obj.get("wx_desc").toString();
            shareUrl = obj.get("url").toString();
            sharetype = obj.get("sharetype").toString();
            sn = obj.get("sn").toString();
            shareText = obj.get("text").toString() + shareUrl;
            sharePicUrl = obj.get("img").toString();
            sharePic = new UMImage(mWXSDKInstance.getContext(), sharePicUrl);
            sharePic.compressStyle = UMImage.CompressStyle.QUALITY;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareBoardConfig config = new ShareBoardConfig();
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        config.setTitleText("请选择分享平台");
        config.setIndicatorVisibility(false);
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a board closed with nothing picked answers here; a picked platform answers
                // with the share's own result.
                if (!boardPicked) {
                    shareback.invoke("");
                }
            }
        });
        // Unlike weexShare, the WeChat buttons are added whether or not WeChat is installed.
        shareAction.addButton("微信", "weixin", "umeng_socialize_wechat", "umeng_socialize_wechat")
                .addButton("微信朋友圈", "circle", "umeng_socialize_wxcircle", "umeng_socialize_wxcircle")
                .addButton("新浪微博", "sinaweibo", "umeng_socialize_sina", "umeng_socialize_sina")
                .addButton("抖音好友", "bytedance_friends", "umeng_socialize_bytedance_friends", "umeng_socialize_bytedance_friends")
                .addButton("抖音", "bytedance", "umeng_socialize_bytedance", "umeng_socialize_bytedance")
                .addButton("微信收藏", "wxfav", "umeng_socialize_fav", "umeng_socialize_fav");
        shareAction.setShareboardclickCallback(shareBoardlistener).open(config);
    }

    /**
     * //分享截屏图片
     */
    @JSMethod(uiThread = true)
    public void weexShareNew2(String initparams, JSCallback callback) {
        // Picstr variant. It reads douyin_title for tracking but not douyin_url or screenurl, and
        // its board has no public Douyin button.
        shareback = callback;
        boardPicked = false;
        pagestr = "picstr";
        JSONObject obj;
        try {
            obj = new JSONObject(initparams);
            douyinShareTitle = obj.get("douyin_title").toString();
            shareTitle = obj.get("wx_title").toString();
            wxText = obj.get("wx_desc").toString();
            shareUrl = obj.get("url").toString();
            sharetype = obj.get("sharetype").toString();
            sn = obj.get("sn").toString();
            shareText = obj.get("text").toString() + shareUrl;
            sharePicUrl = obj.get("img").toString();
            sharePic = new UMImage(mWXSDKInstance.getContext(), sharePicUrl);
            sharePic.compressStyle = UMImage.CompressStyle.QUALITY;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareBoardConfig config = new ShareBoardConfig();
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        config.setTitleText("请选择分享平台");
        config.setIndicatorVisibility(false);
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a board closed with nothing picked answers here; a picked platform answers
                // with the share's own result.
                if (!boardPicked) {
                    shareback.invoke("");
                }
            }
        });
        // Five buttons; the public Douyin share is left out.
        shareAction.addButton("微信", "weixin", "umeng_socialize_wechat", "umeng_socialize_wechat")
                .addButton("抖音好友", "bytedance_friends", "umeng_socialize_bytedance_friends", "umeng_socialize_bytedance_friends")
                .addButton("新浪微博", "sinaweibo", "umeng_socialize_sina", "umeng_socialize_sina")
                .addButton("微信朋友圈", "circle", "umeng_socialize_wxcircle", "umeng_socialize_wxcircle")
                .addButton("微信收藏", "wxfav", "umeng_socialize_fav", "umeng_socialize_fav");
        shareAction.setShareboardclickCallback(shareBoardlistener).open(config);
    }

    /**
     * 对指定页面截屏，保存为分享图片
     */
    @JSMethod(uiThread = true)
    public void getScreenPic(String content, final JSCallback hookback) {
        // Renders the page at content into a bitmap through WebViewScreenshot and fills the
        // screenshot holders: screenBitmap for savePic, JPEG bytes as the Weibo image, and
        // shareScreenPic for type-3 shares. JS hears "success" or "fail", and the start callback
        // is ignored.
        WebViewScreenshot webViewScreenshot = new WebViewScreenshot(mWXSDKInstance.getContext());
        webViewScreenshot.createWebViewScreenshotImageWithUrl(content, new WebViewScreenshot.OnWebViewScreenshotCallback() {
            @Override
            public void webViewScreenshotSuccess(Bitmap bitmap) {
                screenBitmap = bitmap;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // JPEG at quality 73 keeps the Weibo image bytes smaller than the bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 73, output);
                ImageObject imageObject = new ImageObject();
                imageObject.imageData = output.toByteArray();
                // Overwrites the Weibo message image, so the next type-3 Weibo share carries this
                // screenshot.
                weibomessage.imageObject = imageObject;
                shareScreenPic = new UMImage(mWXSDKInstance.getContext(), bitmap);
                hookback.invoke("success");
            }

            @Override
            public void webViewScreenshotFailure() {
                hookback.invoke("fail");
            }

            @Override
            public void webViewScreenshotStart() {

            }
        });
    }

    /**
     * Makes an image readable by Douyin and shares it. The image is copied into a newMedia folder
     * under app-specific external files and exposed through a FileProvider URI with read access
     * granted to the Douyin package. It is then sent as an ImageObject listing that URI. Linkstr
     * mode sends a public share titled douyinShareTitle, picstr mode a contact share, and any
     * other mode sends nothing.
     */
    public void shareDouyinPic(UMImage image) {
        ArrayList<String> imageList = new ArrayList<String>();
        String image_uri;
        // Uses the image's file path when it has one, otherwise its bytes written to a cache file.
        if (image.asFileImage() != null) {
            image_uri = image.asFileImage().toString();
        } else {
            // The cache file name is fixed, so each call overwrites the previous bytes.
            File binFile = new File(mWXSDKInstance.getContext().getCacheDir(), "share_douyin.jpg");
            try (FileOutputStream out = new FileOutputStream(binFile)) {
                out.write(image.asBinImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            image_uri = binFile.getPath();
        }
        try {
            Uri uri = null;
            // split takes a regex, hence the escaped dot, and the extension is the last piece. For
            // example, "/x/cache/share_douyin.jpg" gives "jpg".
            String[] strings = image_uri.split("\\.");
            if (strings.length > 0) {
                String image_type = strings[strings.length - 1];
                File filesDir = new File(mWXSDKInstance.getContext().getExternalFilesDir(null), "/newMedia");
                filesDir.mkdirs();
                // createTempFile picks a unique name for each call, so earlier copies stay in the
                // folder.
                File newfile = File.createTempFile("share_demo", "." + image_type, filesDir);
                // Only a successful copy adds a URI to imageList.
                if (copyFile(new File(image_uri), newfile)) {
                    uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), "com.sina.heimao.fileprovider", newfile);
                    // The FileProvider authority must match the app's declared provider, and the
                    // grant lets the Douyin package read this one URI.
                    mWXSDKInstance.getContext().grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imageList.add(uri.toString());
                }
            }
        } catch (Exception e) {
        }
        com.bytedance.sdk.open.aweme.base.ImageObject multiImgObject = new com.bytedance.sdk.open.aweme.base.ImageObject();
        multiImgObject.mImagePaths = imageList;
        MediaContent mMediaContent = new MediaContent();
        mMediaContent.mMediaObject = multiImgObject;
        // Same lazy initialisation as the contact web share: if the factory yields null, it is
        // initialised with the client key and asked again.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) mWXSDKInstance.getContext());
        if (douYinOpenApi == null) {
            // 如果此时没有初始化，则初始化
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY");
            DouYinOpenApiFactory.init(douYinOpenConfig);
            douYinOpenApi = DouYinOpenApiFactory.create((Activity) mWXSDKInstance.getContext());
        }
        if (pagestr == "linkstr") {
            Share.Request request = new Share.Request();
            TitleObject titleObject = new TitleObject();
            titleObject.title = douyinShareTitle;
            ShareParam shareParam = new ShareParam();
            shareParam.titleObject = titleObject;
            request.shareParam = shareParam;
            request.mMediaContent = mMediaContent;
            douYinOpenApi.share(request);
        } else if (pagestr == "picstr") {
            ShareToContact.Request request = new ShareToContact.Request();
            request.mMediaContent = mMediaContent;
            douYinOpenApi.shareToContacts(request);
        }
    }

    /**
     * Requires shareback from a board call. invokeAndKeepAlive keeps the callback usable, so
     * "loading" and then "complete" can both reach JS. On failure the plain invoke("fail") is the
     * final message, and after success the share result itself is not reported.
     */
    @JSMethod(uiThread = true)
    public void getDouyinPic() {
        shareback.invokeAndKeepAlive("loading");
        WebViewScreenshot webViewScreenshot = new WebViewScreenshot(mWXSDKInstance.getContext());
        // screenurl is set only by weexShareNew1.
        webViewScreenshot.createWebViewScreenshotImageWithUrl(screenurl, new WebViewScreenshot.OnWebViewScreenshotCallback() {
            @Override
            public void webViewScreenshotSuccess(Bitmap bitmap) {
                shareback.invokeAndKeepAlive("complete");
                UMImage image = new UMImage(mWXSDKInstance.getContext(), bitmap);
                shareDouyinPic(image);
            }

            @Override
            public void webViewScreenshotFailure() {
                shareback.invoke("fail");
            }

            @Override
            public void webViewScreenshotStart() {

            }
        });
    }

    //复制文件
    private boolean copyFile(File src, File target) {
        // Returns true only when transferTo finishes without throwing. An existing target is
        // deleted first, a null argument returns false at once, and any exception also yields
        // false.
        boolean isok = false;
        if (src == null || target == null) {
            return isok;
        }
        if (target.exists()) {
            target.delete();
        }
        FileChannel in = null;
        FileChannel out = null;
        try {
            target.createNewFile();
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(target).getChannel();
            // 连接两个通道，并且从in通道读取，然后写入out通道
            in.transferTo(0, in.size(), out);
            isok = true;
        } catch (Exception e) {

        } finally {
            // Both channels are closed here whatever happened. Errors while closing are ignored
            // and do not change the result.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        return isok;
    }

    /**
     * Saves the last screenshot under the name "heimao". getScreenPic must have succeeded first so
     * that screenBitmap is set.
     */
    @JSMethod(uiThread = true)
    public void savePic(JSCallback callback) {
        screenback = callback;
        saveBitmap(screenBitmap, "heimao");
    }

    /**
     * Chooses a path by brand: "xiaomi" (exact match) and "Huawei" (any case) go under
     * DCIM/Camera, other brands under DCIM. On Android Q and later that path is not used; the
     * image goes through saveSignImage and success is reported. On earlier versions the file is
     * written, registered and scanned before success. Any exception returns false without invoking
     * screenback.
     */
    public boolean saveBitmap(Bitmap bitmap, String picPath) {
        String string = android.os.Build.BRAND;
        String store = null;
        if (string.equals("xiaomi")) {
            // For example, picPath "heimao" gives <external storage>/DCIM/Camera/heimao, with no
            // extension.
            store = PrivacyHook.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picPath;
        } else if (string.equalsIgnoreCase("Huawei")) {
            store = PrivacyHook.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picPath;
        } else {
            store = PrivacyHook.getExternalStorageDirectory().getPath() + "/DCIM/" + picPath;
        }
        // From Q on, the bitmap is inserted through MediaStore, and "success" is sent without
        // checking what saveSignImage did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveSignImage(picPath, bitmap);
            screenback.invoke("success");
            return true;
        }
        File file = new File(store);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // 格式为 JPEG
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();

                // Also adds a MediaStore entry for the file with picPath as its title; the
                // returned value is not used.
                MediaStore.Images.Media.insertImage(mWXSDKInstance.getContext().getContentResolver(), file.getAbsolutePath(), picPath, null);
            }
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "FileNotFoundException:" + e.getMessage().toString());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e("IOException", "IOException:" + e.getMessage().toString());
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.e("IOException", "IOException:" + e.getMessage().toString());
            e.printStackTrace();
            return false;
        }

        // 保存图片后发送广播通知更新数据库
        Uri uri = Uri.parse("file://" + store);
        // Asks the media scanner to index the written file so it shows up in galleries.
        mWXSDKInstance.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        screenback.invoke("success");
        return true;
    }

    /**
     * Inserts a MediaStore image row named picPath with a JPEG MIME type, then writes the bitmap
     * as JPEG at quality 90 to the URI that comes back. On Q and later the row goes under the DCIM
     * relative path; earlier versions set the DATA column to the public Pictures directory.
     * Exceptions are only logged, and nothing is returned.
     */
    public void saveSignImage(String picPath, Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            } else {
                values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");

            Uri uri = mWXSDKInstance.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // insert can return null, and openOutputStream can too; in either case nothing is
            // written.
            if (uri != null) {
                OutputStream outputStream = mWXSDKInstance.getContext().getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // 格式为 JPEG
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            Log.e("IOException", "IOException:" + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Exposed to JS with uiThread false, so Weex may run it off the UI thread. It takes no
     * arguments and does nothing.
     */
    @JSMethod(uiThread = false)
    public void fireEventSyncCall() {
    }
}
