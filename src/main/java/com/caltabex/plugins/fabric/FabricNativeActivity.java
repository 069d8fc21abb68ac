/*
 * Starts the Unity player activity after registering a Crashlytics kit with Fabric through the
 * SafeDK bridge. The kit comes from a static helper that returns null when SafeDK reports the
 * "com.crashlytics" SDK disabled, and otherwise builds it between start-time measurements.
 */
package com.caltabex.plugins.fabric;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.caltabex.astove.wbb.UnityPlayerActivity;

public class FabricNativeActivity extends UnityPlayerActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
        // Fabric is set up before super.onCreate, so the kit is registered before the Unity
        // activity runs its own creation.
        SpecialsBridge.fabricWith(this, safedk_Crashlytics_init_69a59fe9a4121637a49f219f15c1d509());
        super.onCreate(savedInstanceState);
	}

    // Creates Crashlytics only when the SDK is enabled, timing the construction
    public static Crashlytics safedk_Crashlytics_init_69a59fe9a4121637a49f219f15c1d509() {
        Logger.d("Crashlytics|SafeDK: Call> Lcom/crashlytics/android/Crashlytics;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.crashlytics")) {
            // The disabled case hands null straight to fabricWith, with no timing recorded.
            return null;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.crashlytics", "Lcom/crashlytics/android/Crashlytics;-><init>()V");
        Crashlytics crashlytics = new Crashlytics();
        // The stop call is keyed only by the constructor signature, which matches the one passed
        // to startMeasure.
        startTimeStats.stopMeasure("Lcom/crashlytics/android/Crashlytics;-><init>()V");
        return crashlytics;
    }
}
