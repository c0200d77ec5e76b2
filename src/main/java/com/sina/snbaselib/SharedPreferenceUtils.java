/*
 * Wraps Android SharedPreferences with static helpers that take a preferences file name, a key,
 * and either a value or a default. Every helper first calls getSp, which opens the file through
 * the application context held by SNBaseLibManager and registers it with SNWatchDogManager. When
 * no context is available, writers do nothing and readers return the caller's default. Each write
 * changes one key and is committed through an editor with apply.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.snbaselib.watchdog.SNWatchDogManager;

import java.util.Set;

public class SharedPreferenceUtils {

    /**
     * Returns null while SNBaseLibManager has no context, which is the case every other helper
     * checks for. The file is opened in private mode from the application context. registerSP runs
     * on every lookup, including repeated lookups of the same name.
     */
    public static SharedPreferences getSp(String name) {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences(name, Context.MODE_PRIVATE);
            SNWatchDogManager.getInstance().registerSP(name, sharedPreferences);
            return sharedPreferences;
        }
        return null;
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, but no write failure reaches the caller.
        editor.apply();
    }

    public static String getString(String name, String key, String defValue) {

        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValue;
        }
        // A missing key returns defValue, so a null default, as TokenUtil passes, yields null.
        return sp.getString(key, defValue);
    }


    public static void remove(String name, String key) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is absent still goes through an editor and apply.
        editor.remove(key);
        editor.apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    public static void putStringSet(String name, String key, Set<String> values) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    public static Set<String> getStringSet(String name, String key, Set<String> defValues) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValues;
        }
        // When the key is absent, the caller's defValues object itself is returned.
        return sp.getStringSet(key, defValues);
    }

    public static void putInt(String name, String key, int value) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String name, String key, int defValue) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValue;
        }
        // If the key holds a value of another type, SharedPreferences throws ClassCastException,
        // and this helper does not catch it.
        return sp.getInt(key, defValue);
    }

    public static void putLong(String name, String key, long value) {

        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String name, String key, long defValue) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    public static void putFloat(String name, String key, float value) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String name, String key, float defValue) {
        SharedPreferences sp = getSp(name);
        if (sp == null) {
            return defValue;
        }
        return sp.getFloat(key, defValue);
    }
}
