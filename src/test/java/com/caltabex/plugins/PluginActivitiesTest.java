/*
 * Builds the two plugin activities under Robolectric and checks what their startup hands to SDKs.
 * AppLovin must be initialised with the application context, and Fabric must start with the
 * activity and one Crashlytics kit. Each start must also be recorded in StartTimeStats under a
 * method-descriptor key. The last test lists both SDK packages in DexBridge.disabledSDKs and
 * expects neither to be created nor timed.
 */
package com.caltabex.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.caltabex.plugins.admobapplovin.AdmobapplovinNativeActivity;
import com.caltabex.plugins.fabric.FabricNativeActivity;
import com.crashlytics.android.Crashlytics;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;

import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActivitiesTest {
    /**
     * Keys are JVM method descriptors, and each test expects the SDK's package prefix as the
     * measured SDK.
     */
    private static final String APPLOVIN_INIT =
            "Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V";
    private static final String CRASHLYTICS_INIT = "Lcom/crashlytics/android/Crashlytics;-><init>()V";

    @Before
    public void setUp() {
        StartTimeStats.getInstance().clear();
        // Each test starts with AppLovin last initialised with null, so a null context afterwards
        // means the activity made no call.
        AppLovinSdk.initializeSdk(null);
    }

    @After
    public void tearDown() {
        // The disabled set is static, so it is emptied after each test to keep both SDKs enabled
        // for the others.
        DexBridge.disabledSDKs.clear();
    }

    @Test
    public void admobApplovinActivityInitialisesAppLovinWithApplicationContext() {
        AdmobapplovinNativeActivity activity = Robolectric.buildActivity(AdmobapplovinNativeActivity.class).setup().get();

        assertSame(activity.getApplicationContext(), AppLovinSdk.getInitializedContext());
        assertEquals("com.applovin", StartTimeStats.getInstance().getMeasuredSDK(APPLOVIN_INIT));
    }

    @Test
    public void fabricActivityHandsCrashlyticsToFabricBeforeTheGameView() {
        FabricNativeActivity activity = Robolectric.buildActivity(FabricNativeActivity.class).setup().get();

        Fabric fabric = Fabric.getInstance();
        assertSame(activity, fabric.getContext());
        assertEquals(1, fabric.getKits().length);
        assertTrue(fabric.getKits()[0] instanceof Crashlytics);
        assertEquals("com.crashlytics", StartTimeStats.getInstance().getMeasuredSDK(CRASHLYTICS_INIT));
    }

    @Test
    public void disabledSdksAreNeitherCreatedNorTimed() {
        DexBridge.disabledSDKs.add("com.applovin");
        DexBridge.disabledSDKs.add("com.crashlytics");
        Robolectric.buildActivity(AdmobapplovinNativeActivity.class).setup();
        Robolectric.buildActivity(FabricNativeActivity.class).setup();

        assertNull(AppLovinSdk.getInitializedContext());
        // With Crashlytics disabled, Fabric still starts, but its single kit slot holds null.
        assertArrayEquals(new Object[] {null}, Fabric.getInstance().getKits());
        assertNull(StartTimeStats.getInstance().getMeasuredSDK(APPLOVIN_INIT));
        assertNull(StartTimeStats.getInstance().getMeasuredSDK(CRASHLYTICS_INIT));
    }
}
