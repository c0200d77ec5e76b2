/*
 * Reports each AndroidX fragment lifecycle step to Slog. Every override first calls the superclass
 * callback, returns early if the fragment reference is null, and then calls Slog.i with the tag
 * "LIFECYCLE", the fragment's simple class name and a one-entry content map naming the step, such
 * as "onResume" or "onDestroyView". The FragmentManager, Context, Bundle and View parameters are
 * never read, so two fragments of the same class produce identical calls. No method keeps state,
 * so the order of the calls follows the order in which the FragmentManager dispatches the
 * callbacks.
 */
package com.sina.snbaselib.slog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Package-private, so only code in the slog package can create it; the FragmentManager passes each
 * callback the fragment whose state changed.
 */
class SlogFragmentLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f,
            @NonNull Context context) {
        // The superclass call runs before the guard, so the base implementation still sees the
        // event even when the fragment is null.
        super.onFragmentPreAttached(fm, f, context);
        // The parameter is annotated NonNull, but this check keeps getClass() from being called on
        // a null fragment; every callback below repeats the same guard.
        if (f == null) return;
        // Example: pre-attaching a fragment of class NewsListFragment gives Slog.i("LIFECYCLE",
        // "NewsListFragment", map holding "onPreAttach"); an anonymous fragment subclass has an
        // empty simple name, so its calls carry an empty second argument.
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onPreAttach").toMap());
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f,
            @NonNull Context context) {
        super.onFragmentAttached(fm, f, context);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onAttach").toMap());
    }

    /**
     * The pre-callbacks run before the fragment's own method, so the "onPreCreate" and
     * "onPreAttach" calls come before the matching "onCreate" and "onAttach" calls.
     */
    @Override
    public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
            @Nullable Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onPreCreate").toMap());
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
            @Nullable Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onCreate").toMap());
    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
            @Nullable Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(), SlogContentMap.obtain().put("onActivityCreated").toMap());
    }

    /**
     * The created View v is ignored; only the step name is passed on.
     */
    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
            @NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onViewCreated").toMap());
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStarted(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onStart").toMap());
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onResume").toMap());
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onPause").toMap());
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStopped(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onStop").toMap());
    }

    /**
     * outState is neither read nor written; the callback only reports that saving happened.
     */
    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f,
            @NonNull Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onSaveInstanceState").toMap());
    }

    /**
     * The strings use the Fragment method names rather than the callback names, so
     * onFragmentViewDestroyed reports "onDestroyView".
     */
    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onDestroyView").toMap());
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDestroyed(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onDestroy").toMap());
    }

    /**
     * Last callback in a fragment's lifecycle; nothing needs releasing because the class holds no
     * per-fragment state.
     */
    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);
        if (f == null) return;
        Slog.i("LIFECYCLE", f.getClass().getSimpleName(),
                SlogContentMap.obtain().put("onDetach").toMap());
    }
}
