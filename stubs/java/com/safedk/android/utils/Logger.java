// Stand-in for the SafeDK runtime's logger (stubs/: the real runtime can't be had here).
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
