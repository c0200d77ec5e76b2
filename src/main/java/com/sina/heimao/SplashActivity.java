package com.sina.heimao;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.sina.heimao.login.SharedPreferenceUtil;
import com.sina.heimao.permission.ui.EnterBrowseDialog;
import com.sina.heimao.permission.ui.LoadingPermissionDialog;
import com.sina.heimao.permission.ui.TwoButtonClickListener;
import com.sina.heimao.permission.utils.LinkUtil;
import com.sina.heimao.privacy.PrivacyHookUtil;

import java.util.Set;

/**
 * 启动页：用户还没同意隐私协议时先弹协议框；同意后（或选择浏览模式）进入主页，收到的 sinaheimao:// 链接交给主页
 */
public class SplashActivity extends AppCompatActivity implements LoadingPermissionDialog.Callback, TwoButtonClickListener {
    private static final String TAG_AGREEMENT = "agreement";
    private static final String TAG_BROWSE = "browse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!SharedPreferenceUtil.getBooleanPref(this, "isPrivateParamForbidden", true)) {
            goOn();
            return;
        }
        if (savedInstanceState == null) {
            LoadingPermissionDialog dialog = new LoadingPermissionDialog();
            dialog.setCallback(this);
            dialog.show(getSupportFragmentManager(), TAG_AGREEMENT);
        }
    }

    @Override
    public void onAgreeAgreement(Set<String> needGrantPermissions) {
        SharedPreferenceUtil.setBooleanPref(this, "isPrivateParamForbidden", false);
        PrivacyHookUtil.setBrowseMode(false);
        ((WXApplication) getApplication()).initAfterAgree();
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
        LinkUtil.openProtocolActivity(this, getString(position == 1 ? R.string.userAgreement : R.string.privacyPolicy));
    }

    /**
     * 浏览模式：能识别设备的信息继续返回假值
     */
    @Override
    public void onLeftBtnClick(DialogFragment dialogFragment) {
        goOn();
    }

    /**
     * 还是同意
     */
    @Override
    public void onRightBtnClick(DialogFragment dialogFragment) {
        onAgreeAgreement(null);
    }

    private void goOn() {
        Intent main = new Intent(this, MainTabActivity.class);
        main.setData(getIntent().getData());
        startActivity(main);
        finish();
    }
}
