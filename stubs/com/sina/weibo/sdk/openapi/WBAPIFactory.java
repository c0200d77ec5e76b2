// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): without the Weibo app a sign-in gets its error callback and a
// share goes nowhere; with it, the request is handed to the app for a result (startActivityForResult),
// and the result it hands back is read from the Intent: "uid", "access_token", "refresh_token" for
// a sign-in (or "error"), "share_result" ("success", "cancel" or an error text) for a share.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.core.SdkListener;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_AUTHORIZE = 32973;
    public static final int REQUEST_SHARE = 32974;

    public static IWBAPI createWBAPI(Context context) {
        return new WeiboApi(context);
    }

    private static class WeiboApi implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;
        private WbAuthListener authListener;

        WeiboApi(Context context) {
            this.context = context;
        }

        /** The Weibo app's entry, or null when it is not installed. */
        private Intent weiboApp() {
            return context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener, boolean agreed) {
            // The context and agreed arguments are ignored and onSdkInitSuccess is called at once,
            // so onSdkInitFailed never comes, unlike the Weibo SDK, whose start can fail.
            this.authInfo = authInfo;
            if (listener != null) {
                listener.onSdkInitSuccess();
            }
        }

        @Override
        public void authorize(WbAuthListener listener) {
            Intent app = weiboApp();
            // Without the Weibo app this stub reports an error, unlike the Weibo SDK, which falls
            // back to signing in through a web page.
            if (app == null || !(context instanceof Activity)) {
                listener.onError(new UiError(-1, "Weibo is not installed", "no client to sign in with"));
                return;
            }
            authListener = listener;
            app.putExtra("appKey", authInfo == null ? null : authInfo.getAppKey())
                    .putExtra("redirectUri", authInfo == null ? null : authInfo.getRedirectUrl())
                    .putExtra("scope", authInfo == null ? null : authInfo.getScope());
            ((Activity) context).startActivityForResult(app, REQUEST_AUTHORIZE);
        }

        @Override
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            WbAuthListener listener = authListener;
            if (requestCode != REQUEST_AUTHORIZE || listener == null) {
                return;
            }
            authListener = null;
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onCancel();
            } else if (data.getStringExtra("error") != null) {
                listener.onError(new UiError(-1, data.getStringExtra("error"), null));
            } else {
                listener.onComplete(new Oauth2AccessToken(data.getStringExtra("uid"),
                        data.getStringExtra("access_token"), data.getStringExtra("refresh_token")));
            }
        }

        @Override
        public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            Intent app = weiboApp();
            // clientOnly is ignored here; without the Weibo app the share is dropped without any
            // callback.
            if (app == null || !(context instanceof Activity)) {
                return;
            }
            app.putExtra("text", message.textObject == null ? null : message.textObject.text)
                    .putExtra("image", message.imageObject == null ? null : message.imageObject.imageData);
            ((Activity) context).startActivityForResult(app, REQUEST_SHARE);
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            String result = data == null ? null : data.getStringExtra("share_result");
            if (result == null) {
                return;
            }
            if ("success".equals(result)) {
                callback.onComplete();
            } else if ("cancel".equals(result)) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(-1, result, null));
            }
        }
    }
}
