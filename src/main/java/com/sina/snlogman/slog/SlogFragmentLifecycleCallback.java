/*
 * Logs each fragment lifecycle callback as an INFO record of type LIFECYCLE, tagged with the
 * fragment's simple class name and carrying a content map whose event name follows the Fragment
 * method it mirrors. One instance is registered for each created FragmentActivity, recursively, so
 * child fragments report through the same methods. Every override calls super first, then skips a
 * null fragment, then logs, so a new event is added by copying one method and changing only its
 * string.
 */
package com.sina.snlogman.slog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class SlogFragmentLifecycleCallback
                extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * Fires before the attach callback below, so in the file onPreAttach comes before onAttach for
     * the same tag.
     */
    @Override
    public void onFragmentPreAttached(FragmentManager fm,
                                      Fragment fragment,
                                      Context context) {
        super.onFragmentPreAttached(fm, fragment, context);
        if (fragment == null) {
            return;
        }

        // The tag is the runtime simple class name, so two instances of one fragment class share a
        // tag and can only be told apart by timestamp.
        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onPreAttach")
                                        .toMap());
    }

    @Override
    public void onFragmentAttached(FragmentManager fm,
                                   Fragment fragment,
                                   Context context) {
        super.onFragmentAttached(fm, fragment, context);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onAttach")
                                        .toMap());
    }

    /**
     * Logged as onPreCreate, paired with the onCreate record from the next method.
     */
    @Override
    public void onFragmentPreCreated(FragmentManager fm,
                                     Fragment fragment,
                                     Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, fragment, savedInstanceState);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onPreCreate")
                                        .toMap());
    }

    @Override
    public void onFragmentCreated(FragmentManager fm,
                                  Fragment fragment,
                                  Bundle savedInstanceState) {
        // The saved-state bundle is ignored, so a recreated fragment logs the same onCreate as a
        // new one.
        super.onFragmentCreated(fm, fragment, savedInstanceState);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onCreate")
                                        .toMap());
    }

    /**
     * Logged as onActivityCreated, the Fragment method name, with the bundle ignored.
     */
    @Override
    public void onFragmentActivityCreated(FragmentManager fm,
                                          Fragment fragment,
                                          Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, fragment, savedInstanceState);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onActivityCreated")
                                        .toMap());
    }

    /**
     * The view argument is not logged; only the event name goes into the payload.
     */
    @Override
    public void onFragmentViewCreated(FragmentManager fm,
                                      Fragment fragment,
                                      View v,
                                      Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, fragment, v, savedInstanceState);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onViewCreated")
                                        .toMap());
    }

    /**
     * fm is unused, so records do not show which manager a nested fragment belongs to.
     */
    @Override
    public void onFragmentStarted(FragmentManager fm,
                                  Fragment fragment) {
        super.onFragmentStarted(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onStart")
                                        .toMap());
    }

    /**
     * Each event takes a pooled builder and returns it in toMap, so frequent resumes reuse
     * builders once the pool holds some.
     */
    @Override
    public void onFragmentResumed(FragmentManager fm,
                                  Fragment fragment) {
        super.onFragmentResumed(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onResume")
                                        .toMap());
    }

    /**
     * A resume and pause pair shows up as two lines with the same tag.
     */
    @Override
    public void onFragmentPaused(FragmentManager fm,
                                 Fragment fragment) {
        super.onFragmentPaused(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onPause")
                                        .toMap());
    }

    @Override
    public void onFragmentStopped(FragmentManager fm,
                                  Fragment fragment) {
        super.onFragmentStopped(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onStop")
                                        .toMap());
    }

    /**
     * Logged as onSaveInstanceState; outState is neither read nor changed.
     */
    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm,
                                            Fragment fragment,
                                            Bundle outState) {
        super.onFragmentSaveInstanceState(fm, fragment, outState);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onSaveInstanceState")
                                        .toMap());
    }

    /**
     * The callback is ViewDestroyed but the record says onDestroyView, matching the Fragment
     * method.
     */
    @Override
    public void onFragmentViewDestroyed(FragmentManager fm,
                                        Fragment fragment) {
        super.onFragmentViewDestroyed(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onDestroyView")
                                        .toMap());
    }

    /**
     * The activity listener logs the same onDestroy string; the tag, a fragment or activity class
     * name, tells them apart.
     */
    @Override
    public void onFragmentDestroyed(FragmentManager fm,
                                    Fragment fragment) {
        super.onFragmentDestroyed(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onDestroy")
                                        .toMap());
    }

    /**
     * The last event logged for a fragment; the listener is not unregistered here.
     */
    @Override
    public void onFragmentDetached(FragmentManager fm,
                                   Fragment fragment) {
        super.onFragmentDetached(fm, fragment);
        if (fragment == null) {
            return;
        }

        Slog.i(LogType.LIFECYCLE,
                        fragment.getClass().getSimpleName(),
                        SlogContentMap.obtain()
                                        .put("onDetach")
                                        .toMap());
    }
}
