// Stand-in for Umeng share (a share service, not rebuilt here): the share board lists the buttons added and hands the one picked
// to the board listener (then closes, which its dismiss listener hears). share() answers through
// the UMShareListener with an error when WeChat is not installed; otherwise the message is handed
// to WeChat (bySystem: through the system share), and WeChat's result comes back to the app's
// WXEntryActivity.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private String text;
    private UMShareListener listener;
    private boolean bySystem;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The icon and grayIcon arguments are ignored here; Umeng's board shows them as button
     * pictures, but this stub lists only the words.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(keyword, showWord));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * Umeng opens its own share panel; this stub shows a plain list dialog and uses only the
     * config's title and dismiss listener.
     */
    public void open(final ShareBoardConfig config) {
        CharSequence[] words = new CharSequence[buttons.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = buttons.get(i).mShowWord;
        }
        AlertDialog board = new AlertDialog.Builder(activity)
                .setTitle(config.getTitleText())
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            boardListener.onclick(buttons.get(which), null);
                        }
                    }
                })
                .create();
        board.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (config.getOnDismissListener() != null) {
                    config.getOnDismissListener().onDismiss();
                }
            }
        });
        board.show();
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction bySystem() {
        bySystem = true;
        return this;
    }

    /**
     * This stub always targets WeChat, whatever platform was set, and its listener never hears
     * success or cancel.
     */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent weixin = activity.getPackageManager().getLaunchIntentForPackage(UMShareAPI.WEIXIN_PACKAGE);
        if (weixin == null) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("WeChat is not installed"));
            }
            return;
        }
        File file = image == null ? null : image.asFileImage();
        if (bySystem) {
            weixin = new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.WEIXIN_PACKAGE).setType("text/plain");
            if (file != null) {
                weixin.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("image/*");
            }
        }
        weixin.putExtra(Intent.EXTRA_TEXT, text)
                .putExtra("appid", PlatformConfig.weixinAppId)
                .putExtra("scene", platform.name())
                .putExtra("url", web == null ? null : web.toUrl())
                .putExtra("title", web == null ? null : web.getTitle())
                .putExtra("description", web == null ? null : web.getDescription())
                .putExtra("image_url", image == null ? null : image.toUrl());
        activity.startActivity(weixin);
    }
}
