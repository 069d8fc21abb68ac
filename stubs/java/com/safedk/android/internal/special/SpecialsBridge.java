// Stand-in for the SafeDK runtime's SpecialsBridge (stubs/: the real runtime can't be had here).
package com.safedk.android.internal.special;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SpecialsBridge {
    public static Fabric fabricWith(Context context, Crashlytics crashlytics) {
        return Fabric.with(context, crashlytics);
    }
}
