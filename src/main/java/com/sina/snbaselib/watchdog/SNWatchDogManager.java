/*
 * Singleton front end of the watchdog: when watching is on, it turns feed, drive, counter-update,
 * print and preference-change events into Intents with a "cmd" extra and sends each one to the
 * SNWatchDog service through startService. init(Context) must run first; until then every sending
 * method logs an error and returns. Registered SharedPreferences report changes through
 * onSharedPreferenceChanged, which hands them to feedSP on a new thread, and feedSP turns the
 * value into a string before sending.
 */
package com.sina.snbaselib.watchdog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.snbaselib.base.Constants;
import com.sina.snbaselib.threadpool.log.SNThreadPoolLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SNWatchDogManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Application context set by init; it is null before init, and that stops every send.
     */
    private Context context;
    /**
     * Starts from Constants.DEBUG; setWatch changes it at run time, but printers and preference
     * listeners are installed only while it is true.
     */
    private boolean isWatch = Constants.DEBUG;
    /**
     * Maps each registered preferences object to its id, so feedSP can tell which file changed and
     * ignore files that were never registered.
     */
    private Map<SharedPreferences, String> spMap = new ConcurrentHashMap<SharedPreferences, String>();

    private static class SNWatchDogManagerINSTANCE {
        private static SNWatchDogManager instance = new SNWatchDogManager();
    }

    public static SNWatchDogManager getInstance() {
        return SNWatchDogManagerINSTANCE.instance;
    }

    public boolean watch() {
        return isWatch;
    }

    public void setWatch(boolean aIsWatch) {
        isWatch = aIsWatch;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context lives as long as the process, so this singleton holds no
        // shorter-lived component.
        this.context = context.getApplicationContext();
        // Runs after the context is set, because the helper's print loop calls printAll, which
        // needs it.
        SNWatchDogHelper.getInstance().init();
    }

    public void registerSP(String id, SharedPreferences sp) {
        if (watch()
                && !TextUtils.isEmpty(id)
                && sp != null) {
            // The singleton itself is the listener, so every registered file reports to this same
            // onSharedPreferenceChanged.
            sp.registerOnSharedPreferenceChangeListener(SNWatchDogManager.getInstance());
            spMap.put(sp, id);
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (watch()) {
            // feedSP reads the preferences and starts a service, so it runs on a separate library
            // Thread instead of the caller's thread.
            com.sina.snbaselib.threadpool.Thread t = new com.sina.snbaselib.threadpool.Thread(new Runnable() {
                @Override
                public void run() {
                    SNWatchDogManager.getInstance().feedSP(key, sharedPreferences);
                }
            });
            t.start();
        }
    }

    public void feedSP(String key, SharedPreferences sp) {
        if (context == null) {
            SNThreadPoolLog.e("this.context is null!!!");
            return;
        }
        if (!TextUtils.isEmpty(key)
                && sp != null) {
            // Changes from preferences not registered through registerSP are dropped.
            if (!spMap.containsKey(sp)) {
                return;
            }
            String id = spMap.get(sp);
            // A removed key no longer exists, so deletions are not reported.
            if (sp.contains(key)) {
                Intent intent = new Intent();
                intent.setClass(context, SNWatchDog.class);
                intent.putExtra("cmd", "cmd_sp");
                intent.putExtra("type_cmd", 10004);
                intent.putExtra("id_cmd", id);
                intent.putExtra("sp_key_cmd", key);
                intent.putExtra("sp_value_cmd", transformFromSP(sp, key));
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the value as text: a String as it is, Integer 5 as "5", Boolean true as "true", and
     * a string set through Set.toString, such as "[a, b]"; a null value or any other type gives
     * WATCHDOG_SP_UNKNOWN.
     */
    private String transformFromSP(SharedPreferences sp, String key) {
        if (sp.contains(key)) {
            Map<String, ?> map = sp.getAll();
            Object obj = map.get(key);
            if (obj == null) {
                return Constants.WATCHDOG_SP_UNKNOWN;
            }
            if (obj instanceof String) {
                return (String) obj;
            } else if (obj instanceof Long || obj instanceof Float || obj instanceof Boolean
                    || obj instanceof Integer) {
                return String.valueOf(obj);
            } else if (obj instanceof Set) {
                // getStringSet is used instead of the map value so the set comes back typed as
                // strings.
                Set<String> s = sp.getStringSet(key, null);
                if (s != null) {
                    return s.toString();
                }
            }
        }
        return Constants.WATCHDOG_SP_UNKNOWN;
    }

    /**
     * Reports a task start with its begin timestamp under cmd_feed; driveNow is the matching end
     * report under cmd_drive.
     */
    public void feedNow(String task, int type, String id, long beginTs) {
        if (context == null) {
            SNThreadPoolLog.e("this.context is null!!!");
            return;
        }
        if (!watch()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SNWatchDog.class);
        intent.putExtra("cmd", "cmd_feed");
        intent.putExtra("type_cmd", type);
        intent.putExtra("id_cmd", id);
        intent.putExtra("begints_cmd", beginTs);
        intent.putExtra("task_cmd", task);
        // Any failure to start the service is printed and swallowed, so watchdog reporting never
        // throws into the caller.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void driveNow(String task, int type, String id, long endTs) {
        if (context == null) {
            SNThreadPoolLog.e("this.context is null!!!");
            return;
        }
        if (!watch()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SNWatchDog.class);
        intent.putExtra("cmd", "cmd_drive");
        intent.putExtra("type_cmd", type);
        intent.putExtra("id_cmd", id);
        intent.putExtra("endts_cmd", endTs);
        intent.putExtra("task_cmd", task);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends pool counters under cmd_update, after the same context and watch checks as feedNow.
     */
    public void update(int type,
                       String id,
                       int poolSize,
                       int activeSize,
                       long activeTaskSize,
                       long completeTaskSize) {
        if (context == null) {
            SNThreadPoolLog.e("this.context is null!!!");
            return;
        }
        if (!watch()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SNWatchDog.class);
        intent.putExtra("cmd", "cmd_update");
        intent.putExtra("type_cmd", type);
        intent.putExtra("id_cmd", id);
        intent.putExtra("poolsize_cmd", poolSize);
        intent.putExtra("activepoolsize_cmd", activeSize);
        intent.putExtra("activetasksize_cmd", activeTaskSize);
        intent.putExtra("completetasksize_cmd", completeTaskSize);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printAll() {
        printAll(0 ,null);
    }

    public void printAll(int type) {
        printAll(type, null);
    }

    public void printAll(int type, String id) {
        if (context == null) {
            SNThreadPoolLog.e("this.context is null!!!");
            return;
        }
        if (!watch()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SNWatchDog.class);
        intent.putExtra("cmd", "cmd_print");
        intent.putExtra("type_cmd", type);
        intent.putExtra("id_cmd", id);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
