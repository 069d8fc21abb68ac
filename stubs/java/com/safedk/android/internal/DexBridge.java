// Stand-in for the SafeDK runtime's DexBridge (stubs/: the real runtime can't be had here).
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

import java.util.HashSet;
import java.util.Set;

public class DexBridge {
    /** SDK packages turned off; every other SDK is enabled. */
    public static final Set<String> disabledSDKs = new HashSet<>();

    public static boolean isSDKEnabled(String sdkPackage) {
        return !disabledSDKs.contains(sdkPackage);
    }

    /** An empty instance of the type that the descriptor names ("Landroid/os/Bundle;"), or null. */
    public static Object generateEmptyObject(String descriptor) {
        try {
            String className = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** Takes "sdkPackage|key" and starts the measure when that SDK is enabled. */
    public static void startMeasureIfSDKEnabled(String sdkAndKey) {
        int bar = sdkAndKey.indexOf('|');
        String sdkPackage = sdkAndKey.substring(0, bar);
        if (isSDKEnabled(sdkPackage)) {
            StartTimeStats.getInstance().startMeasure(sdkPackage, sdkAndKey.substring(bar + 1));
        }
    }
}
