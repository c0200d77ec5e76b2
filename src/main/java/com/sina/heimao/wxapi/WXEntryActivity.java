/*
 * Receives the replies that WeChat returns to the app after a login or share request and hands
 * each result to a static callback. The login callback lives on WBAuthActivity and the share
 * callback on WXShareModule, so one of those must have been set before the reply arrives. After
 * handling any reply, the activity closes itself.
 */
package com.sina.heimao.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.sina.heimao.login.WBAuthActivity;
import com.sina.heimao.zcmodule.WXShareModule;
import com.sina.weibo.core.WbSdk;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * Holds the most recent login code; it is static, so it outlives this short-lived activity.
     */
    private static String wxcode = "";
    //返回消息的类型,1为登录，2为分享
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private String TAG = "微信登录";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A reply of type 1 is handled as a login result and type 2 as a share result; any other
        // type is ignored, and the activity still finishes.
        if(RETURN_MSG_TYPE_LOGIN == resp.getType()){
            //登录回调
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //用户同意
                    wxcode = ((SendAuth.Resp) resp).code;
                    // The code and this id are sent as one string joined by "$$$", for example
                    // code "c1" and id "a9" give "c1$$$a9", so the receiver must split on that
                    // separator.
                    String aid = WbSdk.getAid();
                    WBAuthActivity.logincallback.invoke(wxcode + "$$$" + aid);

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    WBAuthActivity.logincallback.invoke("false");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    WBAuthActivity.logincallback.invoke("false");
                    break;
                // Other login error codes invoke no callback, so the caller gets no answer for
                // them.
                default:
                    break;
            }
        }else if(RETURN_MSG_TYPE_SHARE == resp.getType()){
            //分享回调
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WXShareModule.shareback.invoke("success");

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                    WXShareModule.shareback.invoke("cancel");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                    WXShareModule.shareback.invoke("cancel");
                    break;
                default:
                    break;
            }
        }

        // Runs after every reply, including ones that were ignored, so this screen never stays
        // open.
        finish();
    }

}
