// Stand-in for the Douyin open SDK (a share service, not rebuilt here): create() is null until init. A share is handed to the Douyin app
// (false when it is not installed) with the picture paths ("image_paths"), title and page link; its
// answer comes back to the app's DouYinEntryActivity as an Intent with "resp_type"
// (Share.TYPE or ShareToContact.TYPE) and "error_code", which handleIntent reads.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static DouYinOpenConfig sConfig;

    public static boolean init(DouYinOpenConfig config) {
        sConfig = config;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        return sConfig == null ? null : new Api(activity);
    }

    private static class Api implements DouYinOpenApi {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra("resp_type", 0);
            BaseResp resp = type == Share.TYPE ? new Share.Response()
                    : type == ShareToContact.TYPE ? new ShareToContact.Response() : null;
            if (resp == null) {
                handler.onErrorIntent(intent);
                return false;
            }
            resp.errorCode = intent.getIntExtra("error_code", -1);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean share(Share.Request request) {
            Intent app = douyin();
            if (app == null) {
                return false;
            }
            if (request.mMediaContent != null && request.mMediaContent.mMediaObject != null) {
                app.putStringArrayListExtra("image_paths", request.mMediaContent.mMediaObject.mImagePaths);
            }
            if (request.shareParam != null && request.shareParam.titleObject != null) {
                app.putExtra("title", request.shareParam.titleObject.title);
            }
            activity.startActivity(app);
            return true;
        }

        @Override
        public boolean shareToContacts(ShareToContact.Request request) {
            Intent app = douyin();
            if (app == null) {
                return false;
            }
            if (request.mMediaContent != null && request.mMediaContent.mMediaObject != null) {
                app.putStringArrayListExtra("image_paths", request.mMediaContent.mMediaObject.mImagePaths);
            }
            if (request.htmlObject != null) {
                app.putExtra("html", request.htmlObject.getHtml());
            }
            activity.startActivity(app);
            return true;
        }

        private Intent douyin() {
            return activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE);
        }
    }
}
