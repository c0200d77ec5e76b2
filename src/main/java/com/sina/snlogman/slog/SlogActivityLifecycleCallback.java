/*
 * Turns each activity lifecycle callback into an INFO record of type LIFECYCLE, tagged with the
 * activity's simple class name, whose payload is a one-entry map with the event name under the
 * content key. Each created activity that extends FragmentActivity also gets a new fragment
 * listener, registered recursively, so fragments nested in it are logged the same way. Null
 * activities are skipped.
 */
package com.sina.snlogman.slog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

class SlogActivityLifecycleCallback
                implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        // obtain, put and toMap in one chain build an unmodifiable copy holding content=onCreate
        // and return the builder to its pool, so nothing here must be recycled by hand.
        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onCreate")
                                        .toMap());

        // Passing true also covers child fragment managers; a new listener is created for each
        // created activity and tied to that activity's manager.
        if (FragmentActivity.class.isInstance(activity)) {
            FragmentActivity.class.cast(activity)
                            .getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(
                                            new SlogFragmentLifecycleCallback(),
                                            true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }

        // Records go through Slog.i, so they reach the file buffer only while the master switch is
        // on.
        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onStart")
                                        .toMap());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onResume")
                                        .toMap());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onPause")
                                        .toMap());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onStop")
                                        .toMap());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onSaveInstanceState")
                                        .toMap());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        // The activity's fragment listener is not unregistered here.
        Slog.i(LogType.LIFECYCLE,
                        activity.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onDestroy")
                                        .toMap());
    }
}
