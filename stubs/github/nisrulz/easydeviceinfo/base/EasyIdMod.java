// Stand-in for EasyDeviceInfo (not served here): the ANDROID_ID, through the app's privacy hook.
package github.nisrulz.easydeviceinfo.base;

import android.content.Context;
import android.provider.Settings;

import com.sina.heimao.hook.PrivacyHook;

public class EasyIdMod {
    private final Context context;

    public EasyIdMod(Context context) {
        this.context = context;
    }

    public String getAndroidID() {
        return PrivacyHook.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
