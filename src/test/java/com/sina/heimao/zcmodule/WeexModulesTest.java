/*
 * Robolectric tests that call three Weex modules by name through WXSDKEngine.callModuleMethod on a
 * WXSDKInstance tied to a fresh activity. Each test then checks the effect through Robolectric
 * shadows: the recorded vibration pattern, the soft keyboard state, and started activities
 * together with the values a SimpleJSCallback collected. setUp builds a new resumed activity and
 * instance before every test, so no module state carries over through them.
 */
package com.sina.heimao.zcmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private Activity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it can start activities
        // and hand out system services.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
    }

    @Test
    public void vibrationVibratesFor15Ms() throws Exception {
        WXSDKEngine.callModuleMethod(instance, "vibration", "vibration");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow keeps the last pattern passed to the vibrator; {0, 15} means no initial
        // delay, then 15 ms on.
        assertArrayEquals(new long[]{0, 15}, Shadows.shadowOf(vibrator).getPattern());
    }

    @Test
    public void hideKeyboardLeavesTheKeyboardHidden() throws Exception {
        // An empty bundle is rendered and the main looper idled so the instance has a container
        // view; that view is attached to the activity so a view hierarchy exists when hideKeyboard
        // runs.
        instance.render("page", "", Collections.<String, Object>emptyMap(), null, 100, 100, null);
        ShadowLooper.idleMainLooper();
        activity.setContentView(instance.getContainerView());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Arguments after the module and method names are passed to the module method; here the
        // only argument is the callback.
        WXSDKEngine.callModuleMethod(instance, "keyboardHide", "hideKeyboard", new SimpleJSCallback());
        assertFalse(Shadows.shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void callOtherOpensTheWeiboAppAndToScoreTheMarket() throws Exception {
        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.MainActivity");
        packages.addActivityIfNotPresent(weibo);
        // The anonymous IntentFilter subclass adds its category in an initializer block; MAIN plus
        // LAUNCHER lets the package manager resolve a launch intent for this package.
        packages.addIntentFilterForActivity(weibo, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        // "{}" is the single argument, and the assertion below expects an activity in the
        // registered package to be started.
        WXSDKEngine.callModuleMethod(instance, "callOther", "callOther", "{}");
        assertEquals("com.sina.weibo", Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // 没有应用能打开应用商店时回调 "false"
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        SimpleJSCallback noMarket = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "callOther", "toScore", noMarket);
        assertEquals(Collections.singletonList("false"), noMarket.getValues());

        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        packages.addActivityIfNotPresent(market);
        packages.addIntentFilterForActivity(market, new IntentFilter(Intent.ACTION_VIEW) {{
            addCategory(Intent.CATEGORY_DEFAULT);
            addDataScheme("market");
        }});
        SimpleJSCallback withMarket = new SimpleJSCallback();
        WXSDKEngine.callModuleMethod(instance, "callOther", "toScore", withMarket);
        // On success the callback gets no value at all; the result is seen only as the started
        // activity's data URI.
        assertTrue(withMarket.getValues().isEmpty());
        assertEquals(Uri.parse("market://details?id=com.sina.heimao"),
                Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }
}
