// Stand-in for Umeng share (a share service, not rebuilt here): the activity WeChat hands its result to. The Intent carries the
// response as the real opensdk writes it (BaseResp.toBundle) and its ConstantsAPI command type
// under EXTRA_COMMAND_TYPE; it is read back with the opensdk and handed to onResp.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    public static final String EXTRA_COMMAND_TYPE = "command_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                onResp(new SendAuth.Resp(extras));
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                onResp(new SendMessageToWX.Resp(extras));
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
