/*
 * Checks PrivacyHook's wrappers around system calls that reveal identifiers. Each test starts with
 * a fake Android ID and a fake Wi-Fi MAC in Robolectric's settings and shadows. Browse mode makes
 * the wrappers answer "". Outside browse mode they answer with the real values, cache them per
 * receiving object and log cache hits under the tag "Privacy" while logging is on. A failing
 * framework call throws its own exception to the caller.
 */
package com.sina.heimao.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.sina.heimao.hook.PrivacyHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHookTest {
    /**
     * MAC address the shadowed WifiInfo reports.
     */
    private static final String MAC = "12:34:56:78:9A:BC";

    private ContentResolver resolver;
    private WifiInfo wifiInfo;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Stores the Android ID read back through Settings.Secure.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-id-1");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // The same WifiInfo object is passed to the hook in the tests, so its cache entry matches
        // this value.
        Shadows.shadowOf(wifiInfo).setMacAddress(MAC);
        // 每个用例从空缓存开始
        PrivacyHookUtil.setBrowseMode(false);
    }

    @Test
    public void browseModeFakesIdentifyingValuesUntilItIsLeft() {
        // In browse mode both the MAC and the Android ID come back as "", not the stored values.
        PrivacyHookUtil.setBrowseMode(true);
        assertEquals("", PrivacyHook.getMacAddress(wifiInfo));
        assertEquals("", PrivacyHook.getString(resolver, Settings.Secure.ANDROID_ID));

        // Leaving browse mode brings back the real values.
        PrivacyHookUtil.setBrowseMode(false);
        assertEquals(MAC, PrivacyHook.getMacAddress(wifiInfo));
        assertEquals("android-id-1", PrivacyHook.getString(resolver, Settings.Secure.ANDROID_ID));
    }

    @Test
    public void cachedMethodReachesTheSystemOnceAndIsLogged() {
        PrivacyHookUtil.setShowLog(true);
        assertEquals("android-id-1", PrivacyHook.getString(resolver, Settings.Secure.ANDROID_ID));
        // The stored ID now changes to "android-id-2", but the second read still answers
        // "android-id-1", so it comes from the cache, not the system.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-id-2");
        assertEquals("android-id-1", PrivacyHook.getString(resolver, Settings.Secure.ANDROID_ID));
        PrivacyHookUtil.setShowLog(false);

        boolean loggedCacheHit = false;
        // At least one log line under "Privacy" must name getAndroidId and carry the cached value.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Privacy")) {
            loggedCacheHit |= item.msg.contains("getAndroidId") && item.msg.contains("android-id-1");
        }
        assertTrue(loggedCacheHit);

        // 另一个地址对象有它自己的值
        WifiInfo other = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        Shadows.shadowOf(other).setMacAddress("AA:BB:CC:DD:EE:FF");
        assertEquals(MAC, PrivacyHook.getMacAddress(wifiInfo));
        assertEquals("AA:BB:CC:DD:EE:FF", PrivacyHook.getMacAddress(other));
    }

    @Test
    public void frameworkExceptionReachesTheCallerUnwrapped() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // A package that does not exist makes the framework throw NameNotFoundException.
            // fail() runs only if nothing is thrown.
            PrivacyHook.getPackageInfo(context.getPackageManager(), "no.such.package", 0);
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
            // 原始异常
        }
    }
}
