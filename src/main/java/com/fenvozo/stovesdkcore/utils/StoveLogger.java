/*
 * Forwards info and error messages to android.util.Log. The flag is read on every call, so turning
 * it on at runtime takes effect at once.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * The SDK's log: silent unless STOVE_FLAG_SHOW_LOG is on.
 */
public class StoveLogger {
    public static void i(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
            Log.e(tag, msg);
        }
    }
}
