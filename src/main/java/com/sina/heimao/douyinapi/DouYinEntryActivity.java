/*
 * Relays the outcome of a share made through the DouYin open SDK to the app's shared
 * WXShareModule.shareback callback. The activity is launched with the SDK's result Intent.
 * onCreate passes that Intent to handleIntent, which calls back into onResp for a decoded response
 * or onErrorIntent for unreadable data. Both callbacks report "success" or "fail" and then finish,
 * so the activity shows nothing of its own.
 */
package com.sina.heimao.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.sina.heimao.zcmodule.WXShareModule;

public class DouYinEntryActivity  extends Activity implements IApiEventHandler {

    /**
     * Created in onCreate and used only to decode the launching Intent.
     */
    DouYinOpenApi douYinOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // Passing this activity as the handler makes the SDK deliver the result to onResp or
        // onErrorIntent below.
        douYinOpenApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of type 4 is read as Share.Response, and errorCode 0 counts as success.
        if (resp.getType() == 4) {
            Share.Response response = (Share.Response) resp;
            if (response.errorCode == 0) {
                WXShareModule.shareback.invoke("success");
            } else {
                WXShareModule.shareback.invoke("fail");
            }
        }

        // A ShareToContact.Response is judged by a different code: only 20000 counts as success.
        if (resp instanceof ShareToContact.Response) {
            ShareToContact.Response response = (ShareToContact.Response) resp;
            if (response.errorCode == 20000) {
                WXShareModule.shareback.invoke("success");
            } else {
                WXShareModule.shareback.invoke("fail");
            }
        }
        // Runs for every response, including types that matched neither check, so the activity
        // never stays open after a result arrives.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // 错误数据
        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        // Unreadable result data is reported to the share callback as "fail", the same as a failed
        // share.
        WXShareModule.shareback.invoke("fail");
        finish();
    }

}
