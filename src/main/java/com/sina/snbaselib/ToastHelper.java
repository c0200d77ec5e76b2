/*
 * Shows short and long toasts from any thread by posting the work to SNBaseLibManager's handler. A
 * single static Toast is kept: each show cancels the previous toast before creating and showing a
 * new one, so rapid calls replace messages rather than queue them. Loading the class reads the
 * context's scaled density and posts an initial toast setup. onRelease drops the static
 * references.
 */
package com.sina.snbaselib;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.snbaselib.log.SinaLog;

public final class ToastHelper {
    private static Toast mToast = null;
    private static TextView mContentView = null;
    /**
     * Read during class initialization, before the static block runs, so SNBaseLibManager must
     * already hold a context when ToastHelper is first used, or class loading fails.
     */
    private static float oldScaledDensity = SNBaseLibManager.getInstance().getContext()
            .getResources().getDisplayMetrics().scaledDensity;

    static {
        initToast();
    }


    /**
     * 字体缩放比例变化时重新初始化Toast
     */
    private static void reLoadToastWhenScaleDensityChanged() {

        float newScaledDensity = SNBaseLibManager.getInstance().getContext()
                .getResources().getDisplayMetrics().scaledDensity;

        if ((oldScaledDensity - newScaledDensity) != 0f) {

            oldScaledDensity = newScaledDensity;
            initToast();
        }
    }

    private static void initToast() {

        // Because the setup is posted, mToast is still null right after initToast returns; it is
        // set only once the handler runs this task.
        SNBaseLibManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                mToast = Toast.makeText(SNBaseLibManager.getInstance().getContext(), "", Toast.LENGTH_SHORT);
                // Looks up the platform's message TextView by name. If the toast view lacks it,
                // mContentView stays null and centering is skipped.
                mContentView = (TextView) (mToast.getView().findViewById(SNBaseLibManager.getInstance().getContext()
                        .getResources().getIdentifier("message", "id", "android")));
                if (mContentView != null) {

                    mContentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    private ToastHelper() {
    }

    public static void showToast(final CharSequence text) {
        try {
            SNBaseLibManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Cancel and replace happen in the same posted task, so on the handler's
                    // thread they never interleave with another show.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(SNBaseLibManager.getInstance().getContext(), text, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });

        } catch (Exception e) {
            // Only an exception thrown while posting is caught here; failures inside run happen
            // later on the handler thread.
            SinaLog.w(e, "toast Exception: " + e.toString());
        }
    }

    public static void showToast(final int resId) {
        try {
            SNBaseLibManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    // Toast.makeText resolves resId as a string resource.
                    mToast = Toast.makeText(SNBaseLibManager.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        } catch (Exception e) {
            SinaLog.w(e, "toast Exception: " + e.toString());
        }
    }

    public static void showLongToast(final CharSequence text) {
        try {
            SNBaseLibManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(SNBaseLibManager.getInstance().getContext(), text, Toast.LENGTH_LONG);
                    mToast.show();
                }
            });
        } catch (Exception e) {
            SinaLog.w(e, "toast Exception: " + e.toString());
        }
    }


    /**
     * Runs on the caller's thread, not through the handler, and does not cancel a visible toast.
     * It only clears the references, and a later show creates a fresh toast.
     */
    public static void onRelease() {

        if (mToast != null) {
            mToast = null;
        }
        if (mContentView != null) {

            mContentView = null;
        }
    }
}
