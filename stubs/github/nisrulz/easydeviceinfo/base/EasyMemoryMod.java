// Stand-in for EasyDeviceInfo (not served here): total RAM from ActivityManager.
package github.nisrulz.easydeviceinfo.base;

import android.app.ActivityManager;
import android.content.Context;

public class EasyMemoryMod {
    private final Context context;

    public EasyMemoryMod(Context context) {
        this.context = context;
    }

    /** Bytes. */
    public long getTotalRAM() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
