/*
 * Persists the GK and QE payloads, their id lists and their refresh times in one private
 * SharedPreferences file, which is opened on first use from the GkManagerCore context. The helpers
 * write serialized JSON through the save methods and read it back through the getters. The save
 * methods skip empty strings and write with apply.
 */
package com.garlavio.gklibrary.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlavio.gklibrary.core.GkManagerCore;

public class GKCache {

    private static final String SP_FILE_NAME = "gk_qe_cache";
    private static final String QE_IDS_KEY = "qe_ids_key";
    private static final String GK_IDS_KEY = "gk_ids_key";
    private static final String GK_DATA_KEY = "gk_data_key";
    private static final String QE_DATA_KEY = "qe_data_key";
    private static final String GK_DATA_REFRESH_TIME_KEY = "gk_data_refresh_time_key";
    private static final String QE_DATA_REFRESH_TIME_KEY = "qe_data_refresh_time_key";

    /**
     * Created once by getPreferences, so GkManagerCore must already hold a Context before the
     * first read or write.
     */
    private static SharedPreferences SHARED_PREFERENCES;

    private static SharedPreferences getPreferences() {
        if (SHARED_PREFERENCES == null) {
            // Double-checked lock so concurrent first calls open the file only once.
            synchronized (GKCache.class) {
                if (SHARED_PREFERENCES == null) {
                    Context context = GkManagerCore.getInstance().getContext();
                    SHARED_PREFERENCES = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return SHARED_PREFERENCES;
    }

    public static void saveGKData(String value) {
        // Null or empty input is ignored and the previous value stays, so callers clear data by
        // storing "{}" instead.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(GK_DATA_KEY, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static void saveQEData(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(QE_DATA_KEY, value);
        editor.apply();
    }

    public static void saveGKIds(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(GK_IDS_KEY, value);
        editor.apply();
    }

    public static void saveQEIds(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(QE_IDS_KEY, value);
        editor.apply();
    }

    public static String getGkIds() {
        // Null when nothing has been stored yet.
        return getPreferences().getString(GK_IDS_KEY, null);
    }

    public static String getQEIds() {
        return getPreferences().getString(QE_IDS_KEY, null);
    }

    public static String getGKData() {
        return getPreferences().getString(GK_DATA_KEY, null);
    }

    public static String getQEData() {
        return getPreferences().getString(QE_DATA_KEY, null);
    }

    public static void saveGkRefreshTime(long timeStamp) {
        // Zero means now: the current wall-clock time in milliseconds is stored instead.
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(GK_DATA_REFRESH_TIME_KEY, timeStamp);
        editor.apply();
    }

    public static void saveQERefreshTime(long timeStamp) {
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(QE_DATA_REFRESH_TIME_KEY, timeStamp);
        editor.apply();
    }

    public static long getGkLastRefreshTime() {
        // 0 when no refresh time has been saved.
        return getPreferences().getLong(GK_DATA_REFRESH_TIME_KEY, 0L);
    }

    public static String getQELastRefreshTime() {
        // the refresh time is stored as a long
        long timeStamp = getPreferences().getLong(QE_DATA_REFRESH_TIME_KEY, 0L);
        // The unset default 0 becomes null; any other value becomes its decimal text, e.g. 42
        // becomes "42".
        return timeStamp == 0L ? null : String.valueOf(timeStamp);
    }
}
