// Stand-in for the AppLovin SDK (stubs/: an ad service, not rebuilt here).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static Context initializedWith;

    public static void initializeSdk(Context context) {
        initializedWith = context;
    }

    /** The context that the last initializeSdk call got, or null. */
    public static Context getInitializedContext() {
        return initializedWith;
    }
}
