/*
 * Turns each activity lifecycle event into an INFO record of type LIFECYCLE through Slog.i. The
 * tag is the activity's simple class name, and the content is a one-entry map whose content key
 * names the callback. On creation, a FragmentActivity also gets a fragment lifecycle callback on
 * its support fragment manager.
 */
package com.sina.snbaselib.slog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

class SlogActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A null activity is skipped, because getClass would throw on it.
        if (activity == null) {
            return;
        }

        // toMap copies the map and sends the pooled SlogContentMap back to its pool, so only the
        // unmodifiable copy reaches the queued entry.
        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onCreate").toMap());

        boolean isFragmentActivity = FragmentActivity.class.isInstance(activity);
        if (isFragmentActivity) {
            // Each created FragmentActivity gets a new callback instance, and recursive true also
            // covers child fragment managers. A plain Activity gets no fragment hook.
            FragmentActivity.class.cast(activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new SlogFragmentLifecycleCallback(), true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }

        // Same pattern as onCreate; only the callback name in the content differs.
        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onStart").toMap());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onResume").toMap());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onPause").toMap());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onStop").toMap());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onSaveInstanceState").toMap());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE, activity.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onDestroy").toMap());
    }
}
