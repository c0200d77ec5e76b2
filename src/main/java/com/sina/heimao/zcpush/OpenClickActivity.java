/*
 * Reads a target string from the PushConstants.PAGE_TYPE extra. A URI with the sinaheimao scheme
 * opens WXArticleActivity; any other URI goes out as a generic ACTION_VIEW intent. Either intent
 * carries the incoming PAGE_ID extra along. The activity finishes in every case, including an
 * empty target or a failed launch.
 */
package com.sina.heimao.zcpush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.heimao.WXArticleActivity;
import com.sina.heimao.utils.PushConstants;

/**
 * 通知点击后的中转页：打开通知带的 target（深链接），然后关闭自己
 */
public class OpenClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = getIntent().getStringExtra(PushConstants.PAGE_TYPE);
        if (!TextUtils.isEmpty(target)) {
            Uri uri = Uri.parse(target);
            Intent intent;
            // The scheme comparison is case-sensitive. Uri.getScheme returns null for a relative
            // string such as "abc", which then takes the ACTION_VIEW branch.
            if ("sinaheimao".equals(uri.getScheme())) {
                intent = new Intent(this, WXArticleActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(uri);
            intent.putExtra(PushConstants.PAGE_ID, getIntent().getStringExtra(PushConstants.PAGE_ID));
            try {
                // If no app can handle the intent, the exception is caught and printed, so
                // finish() is still reached.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
