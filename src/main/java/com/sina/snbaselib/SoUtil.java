/*
 * Decides whether the current process runs as 64-bit. On API 23 and up it asks the platform
 * directly. On API 21 and 22 it checks where the class loader finds the ART runtime library,
 * falling back to the device's preferred ABI. On older releases it reports false.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class SoUtil {

    private static final String TAG = "SoUtil";

    public static boolean is64Bit() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            return is64BitFromLibArt(SNBaseLibManager.getInstance().getContext());
        }

        return false;
    }

    private static boolean is64BitFromLibArt(Context context) {

        try {

            ClassLoader loader = context.getClassLoader();
            Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            // Reflectively calls the loader's findLibrary for art. A returned path containing
            // lib64 means a 64-bit runtime.
            Object o = method.invoke(loader, "art");
            if (o != null) {

                String str = (String) o;
                return str.contains("lib64");
            }
            return false;
        } catch (Exception e) {

            // Any reflection failure, or a null context, lands here and falls back to the ABI
            // check.
            return is64BitFromCpuAbi();
        }
    }

    private static boolean is64BitFromCpuAbi() {

        String abi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the first, preferred ABI counts: for example, arm64-v8a gives true and
            // armeabi-v7a gives false.
            String abis[] = Build.SUPPORTED_ABIS;
            if (abis.length > 0) {
                abi = abis[0];
            }

        } else {
            abi = Build.CPU_ABI;
        }

        if (abi != null && (abi.contains("arm64") || abi.contains("x86_64"))) {

            return true;
        }

        return false;
    }
}
