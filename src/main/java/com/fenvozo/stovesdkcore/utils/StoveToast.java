/*
 * Toast helpers that show nothing unless StoveConfig.STOVE_FLAG_SHOW_LOG is set and the context is
 * non-null. The plain overloads show on the calling thread, with a short or caller-given duration.
 * The dev overloads post to the main looper and format the method name, code and message.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

public class StoveToast {

    public static void showToast(Context context, String text) {
        // The flag is tested first, so with logging off the call returns without touching the
        // context.
        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
            if (null == context) { return; }

            // This runs on the calling thread, so that thread must have a Looper for the toast to
            // be created.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text, int duration) {
        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
            if (null == context) { return; }

            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * resId is resolved as a string resource by Toast.makeText.
     */
    public static void showToast(Context context, int resId) {
        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
            if (null == context) { return; }

            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
            if (null == context) { return; }

            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * The context is checked at call time, but the flag is checked later on the main thread. For
     * example, "login", 100 and "fail" show "[login] Code : 100 Msg : fail".
     */
    public static void showDevToast(final Context context,
                                    final String methodName,
                                    final int returnCode,
                                    final String returnMessage) {
        if (null == context) { return; }

        Handler handler = new Handler(Looper.getMainLooper());
        // A zero delay still queues the toast on the main thread, so it shows after the current
        // main-thread work and can be requested from any thread.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
                            Toast.makeText(
                                    context,
                                    "[" + methodName + "] Code : " + returnCode + " Msg : " + returnMessage,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }, 0);
    }

    /**
     * This is the same as the overload above, with a caller-chosen duration passed to makeText.
     */
    public static void showDevToast(final Context context,
                                    final String methodName,
                                    final int returnCode,
                                    final String returnMessage, final int duration) {
        if (null == context) { return; }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(StoveConfig.STOVE_FLAG_SHOW_LOG) {
                            Toast.makeText(
                                    context,
                                    "[" + methodName + "] Code : " + returnCode + " Msg : " + returnMessage,
                                    duration
                            ).show();
                        }
                    }
                }, 0);
    }
}
