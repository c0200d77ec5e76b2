package com.sina.heimao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sina.heimao.hook.InterceptMethodAdapter;
import com.sina.heimao.hook.PrivacyHook;
import com.sina.heimao.login.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return splash;
    }

    private static DialogFragment dialog(SplashActivity splash, String tag) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreeingStartsTheAppAndLaterStartsSkipTheDialog() {
        SplashActivity splash = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sinaheimao://x?jumptype=index")));
        DialogFragment consent = dialog(splash, "agreement");
        assertTrue(consent.getDialog().isShowing());

        click(consent, R.id.btn_agree);
        assertFalse(SharedPreferenceUtil.getBooleanPref(splash, "isPrivateParamForbidden", true));
        assertFalse(InterceptMethodAdapter.intercept);
        Intent main = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("sinaheimao://x?jumptype=index", main.getDataString());

        // 主页把链接交给文章页
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent article = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(WXArticleActivity.class.getName(), article.getComponent().getClassName());

        SplashActivity again = start(new Intent());
        assertEquals(null, dialog(again, "agreement"));
        assertEquals(MainTabActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingOffersBrowseModeWithFakedIds() {
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "real-id");
        SplashActivity splash = start(new Intent());
        click(dialog(splash, "agreement"), R.id.btn_disagree);
        DialogFragment browse = dialog(splash, "browse");
        assertNotNull(browse);

        click(browse, R.id.btnLeft);
        assertEquals(MainTabActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferenceUtil.getBooleanPref(splash, "isPrivateParamForbidden", true));
        assertEquals("", PrivacyHook.getString(splash.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        SplashActivity splash = start(new Intent());
        String[][] links = {{"tv_agreement1", "用户协议"}, {"tv_agreement2", "隐私政策"}};
        for (String[] link : links) {
            click(dialog(splash, "agreement"), link[0].equals("tv_agreement1") ? R.id.tv_agreement1 : R.id.tv_agreement2);
            Intent page = Shadows.shadowOf(splash).getNextStartedActivity();
            assertEquals(splash.getString(link[0].equals("tv_agreement1") ? R.string.userAgreement : R.string.privacyPolicy),
                    page.getStringExtra("protocolurl"));
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, page).setup().get();
            assertEquals(link[1], ((TextView) protocol.findViewById(R.id.a_text_title)).getText().toString());
        }
    }
}
