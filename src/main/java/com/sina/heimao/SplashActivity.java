/*
 * Startup screen that gates the app on privacy consent before moving on to MainTabActivity.
 * onCreate either continues at once when consent is already stored or shows the agreement dialog;
 * agreeing stores the flag, leaves browse mode and runs the deferred application setup, while
 * declining offers a browse-mode dialog whose left button continues without consent. goOn forwards
 * any incoming link to the main screen and, for consented launches without a link, asks the ad
 * server for a splash ad under a two-second call timeout. open switches to the UI thread, starts
 * the chosen activity and finishes this one.
 */
package com.sina.heimao;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calridex.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.permission.ui.EnterBrowseDialog;
import com.sina.heimao.permission.ui.LoadingPermissionDialog;
import com.sina.heimao.permission.ui.TwoButtonClickListener;
import com.sina.heimao.permission.utils.LinkUtil;
import com.sina.heimao.privacy.PrivacyHookUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动页：用户还没同意隐私协议时先弹协议框；同意后（或选择浏览模式）进入主页，收到的 sinaheimao:// 链接交给主页。
 * 已同意且不是从链接打开时，先向广告服务要开屏广告，有图片就进广告页
 */
public class SplashActivity extends AppCompatActivity implements LoadingPermissionDialog.Callback, TwoButtonClickListener {
    private static final String TAG_AGREEMENT = "agreement";
    private static final String TAG_BROWSE = "browse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The flag defaults to true, so a fresh install with no stored value counts as not yet
        // consented.
        if (!SharedPreferenceUtil.getBooleanPref(this, "isPrivateParamForbidden", true)) {
            goOn();
            return;
        }
        // After recreation the FragmentManager restores the dialog itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            LoadingPermissionDialog dialog = new LoadingPermissionDialog();
            dialog.setCallback(this);
            dialog.show(getSupportFragmentManager(), TAG_AGREEMENT);
        }
    }

    @Override
    public void onAgreeAgreement(Set<String> needGrantPermissions) {
        // Must be stored before goOn, which rereads the flag to decide whether the ad request may
        // run.
        SharedPreferenceUtil.setBooleanPref(this, "isPrivateParamForbidden", false);
        PrivacyHookUtil.setBrowseMode(false);
        ((WXApplication) getApplication()).initAfterAgree();
        // Looked up by tag rather than kept in a field, so a dialog restored after recreation is
        // dismissed too; dismissAllowingStateLoss avoids an exception when state has already been
        // saved.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_AGREEMENT);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        goOn();
    }

    @Override
    public void onDisagreeAgreement() {
        EnterBrowseDialog dialog = new EnterBrowseDialog();
        dialog.setClickListener(this);
        dialog.show(getSupportFragmentManager(), TAG_BROWSE);
    }

    @Override
    public void openAgreementPage(int position) {
        // Position 1 opens the user agreement; any other value opens the privacy policy.
        LinkUtil.openProtocolActivity(this, getString(position == 1 ? R.string.userAgreement : R.string.privacyPolicy));
    }

    /**
     * 浏览模式：能识别设备的信息继续返回假值
     */
    @Override
    public void onLeftBtnClick(DialogFragment dialogFragment) {
        // The stored flag stays true, so goOn opens the main screen directly without asking for an
        // ad.
        goOn();
    }

    /**
     * 还是同意
     */
    @Override
    public void onRightBtnClick(DialogFragment dialogFragment) {
        // onAgreeAgreement never reads the permission set, so null is passed.
        onAgreeAgreement(null);
    }

    private void goOn() {
        Intent main = new Intent(this, MainTabActivity.class);
        // Copies the launch link, if any, so MainTabActivity can handle it.
        main.setData(getIntent().getData());
        // Link launches and unconsented launches skip the ad, so the main screen opens
        // immediately.
        if (main.getData() != null || SharedPreferenceUtil.getBooleanPref(this, "isPrivateParamForbidden", true)) {
            open(main);
            return;
        }
        // 没有广告、出错或 2 秒内没有回答都直接进主页
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(2, TimeUnit.SECONDS).build();
        // enqueue runs these callbacks on a background thread, which is why open posts its work to
        // the UI thread.
        client.newCall(OkHttp3Instrumentation.build(new Request.Builder().url(getString(R.string.launch_ad_server))))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        open(main);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Starts as the main screen so a failed parse or a missing image still
                        // moves on.
                        Intent next = main;
                        try {
                            // A body that is not JSON throws JSONException, caught below, leaving
                            // next as main.
                            JSONObject ad = new JSONObject(response.body().string());
                            // Example: an img field holding an empty string keeps main; an
                            // unsuccessful HTTP status also keeps main even when img is present.
                            if (response.isSuccessful() && ad.optString("img").length() > 0) {
                                // getString cannot throw here because optString has already found
                                // a non-empty img; type and link fall back to empty strings when
                                // absent.
                                next = new Intent(SplashActivity.this, LaunchAd.class).putExtra("img", ad.getString("img"))
                                        .putExtra("type", ad.optString("type")).putExtra("link", ad.optString("link"))
                                        .putExtra("adLaunchTag", "true");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        open(next);
                    }
                });
    }

    /**
     * Final so the anonymous Runnable can capture it.
     */
    private void open(final Intent next) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing right after the start drops the splash screen from the back stack, so
                // Back does not return to it.
                startActivity(next);
                finish();
            }
        });
    }
}
