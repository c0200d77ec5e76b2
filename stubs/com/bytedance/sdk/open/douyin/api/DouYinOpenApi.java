// Stand-in for the Douyin open SDK (a share service, not rebuilt here): the app's handle on Douyin.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);
}
