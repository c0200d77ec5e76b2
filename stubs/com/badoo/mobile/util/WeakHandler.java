// Stand-in for android-weak-handler's WeakHandler (not served here): the constructors and post
// methods the app calls, on a plain android.os.Handler.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {
    private final Handler mHandler;

    /** On the calling thread's Looper. */
    public WeakHandler() {
        mHandler = new Handler();
    }

    public WeakHandler(Looper looper) {
        mHandler = new Handler(looper);
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }
}
