/*
 * Reads and writes boolean, int and string values in one private SharedPreferences file named
 * after the app's package. Each method reopens the file from the Context, so callers need no
 * setup. Each setter writes with commit, so the value is on disk before the call returns.
 */
package com.sina.heimao.login;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    /**
     * Key name constant kept with the other preference helpers.
     */
    public static final String IP_PREF = "sp_ip";

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        // Every method here opens the same file, named by the package name, so a key written by
        // one setter is seen by the matching getter anywhere in the app.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not checked here.
        editor.commit();
    }

    public static int getIntPref(Context context, String key, int def) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // and does not return def.
        return pref.getInt(key, def);
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getStringPref(Context context, String key, String def) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // def is returned only when the key is absent. A stored empty string is returned as is.
        return pref.getString(key, def);
    }

    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
