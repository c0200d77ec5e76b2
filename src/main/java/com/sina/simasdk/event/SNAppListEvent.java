/*
 * Builds a system event whose apps attribute is the comma-joined list of installed package names,
 * read once when the event is constructed.
 */
package com.sina.simasdk.event;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.simasdk.utils.SNPackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用列表事件：sys 类型的 _AppList，属性 apps 为包名列表（逗号分隔）
 */
public class SNAppListEvent extends SIMABaseEvent<SNAppListEvent> {

    public SNAppListEvent() {
        super("_AppList", "sys");
        setEventMethod("sys");
        Context context = SNPackageUtils.getContext();
        List<String> names = new ArrayList<>();
        // Without a context the list stays empty, and apps is set to an empty string.
        if (context != null) {
            for (PackageInfo info : PrivacyHook.getInstalledPackages(context.getPackageManager(), 0)) {
                names.add(info.packageName);
            }
        }
        setCustomAttribute("apps", android.text.TextUtils.join(",", names));
    }

    @Override
    protected SNAppListEvent getModel() {
        return this;
    }
}
