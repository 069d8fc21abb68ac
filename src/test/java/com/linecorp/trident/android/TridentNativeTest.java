/*
 * Robolectric tests that launch Tridentv3NativeActivity and drive TridentNative's static bridge,
 * checking through NativeRecorder which native methods are called, with which arguments and in
 * what order. TridentNative holds its activity in static state, so setUp resets it by reflection.
 * Reflection also stands in for JNI by calling TridentNative's private static methods. Each test
 * launches the activity with setup(), which takes it through create and resume, so plugin
 * registrations and one resume are recorded before the test's own steps.
 */
package com.linecorp.trident.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.ViewGroup;

import com.linecorp.trident.stub.NativeRecorder;
import com.linecorp.trident.unity.Tridentv3NativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TridentNativeTest {

    /**
     * JUnit does not reset static fields between tests, so clearing m_activity, m_loaded and the
     * recorder keeps an earlier test's activity or calls out of this one. The started flag is not
     * reset here.
     */
    @Before
    public void setUp() throws Exception {
        setStatic("m_activity", null);
        setStatic("m_loaded", false);
        NativeRecorder.clear();
    }

    @Test
    public void launcherRegistersModulesInOrderAndHandsLifecycleToNative() {
        ActivityController<Tridentv3NativeActivity> controller =
                Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        Tridentv3NativeActivity activity = controller.get();

        assertSame(activity, TridentNative.activity());
        // The two modules register during setup, TridentAnalytics before TridentNetwork.
        assertEquals(Arrays.asList("TridentAnalytics", "TridentNetwork"), firstArgs("nativeRegisterPlugin"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        controller.pause().resume();

        // Trace: two registrations and a resume from setup(), then a pause and a resume from the
        // controller, five calls with nothing else between them.
        assertEquals(Arrays.asList("nativeRegisterPlugin", "nativeRegisterPlugin", "nativeOnActivityResume",
                "nativeOnActivityPaused", "nativeOnActivityResume"), methods());
    }

    @Test
    public void nativeCallsAnswerFromTheLaunchedActivity() throws Exception {
        Tridentv3NativeActivity activity = Robolectric.buildActivity(Tridentv3NativeActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The same capabilities object is then changed in place, and the expected results show
        // that each getNetworkStatus call reads the current transports.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("ONLINE_WIFI", callNative("getNetworkStatus").toString());
        shadowOf(capabilities).removeTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("ONLINE_CELLULAR", callNative("getNetworkStatus").toString());
        // Cellular is still set here, so OFFLINE shows that airplane mode decides ahead of the
        // transport.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals("OFFLINE", callNative("getNetworkStatus").toString());

        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        assertEquals("5e1f2a3b4c5d6e7f", callNative("getAndroidId"));
        assertEquals("5.0.0", callNative("getBillingVersion"));

        Intent request = new Intent("pick");
        TridentNative.startIntentOnUiThread(request, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Intent data = new Intent("picked");
        // Native code gets request code 7, then RESULT_OK, then the same data Intent, in that
        // order.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList(7, Activity.RESULT_OK, data),
                Arrays.asList(NativeRecorder.calls("nativeOnActivityResult").get(0).args));
    }

    @Test
    public void nothingReachesNativeBeforeTridentStarted() {
        Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        // Drops the calls made by the launch, so only calls made while not started are counted.
        NativeRecorder.clear();
        TridentNative.setStarted(false);
        try {
            TridentNative.onPause();
            TridentNative.onResume();
            TridentNative.onActivityResult(1, 2, null);
            TridentNative.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } finally {
            // Restored even if a call throws, because setUp never resets this flag and later tests
            // would otherwise see nothing reach native code.
            TridentNative.setStarted(true);
        }
        assertEquals(new ArrayList<String>(), methods());
    }

    @Test
    public void uiActionsQueuedWithoutActivityRunOnResume() throws Exception {
        Method runOnUiThread = TridentNative.class.getDeclaredMethod("runOnUiThread", long.class);
        runOnUiThread.setAccessible(true);
        // With m_activity cleared in setUp, the action 42 is held back and nothing is recorded.
        runOnUiThread.invoke(null, 42L);
        assertEquals(new ArrayList<String>(), methods());

        Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        runOnUiThread.invoke(null, 43L);

        List<String> methods = methods();
        int resume = methods.indexOf("nativeOnActivityResume");
        // The held action reaches native code just before the first resume, and the one posted
        // after launch follows it, giving 42 then 43.
        assertEquals("nativeOnAndroidUiThread", methods.get(resume - 1));
        assertEquals(Arrays.asList(42L, 43L), firstArgs("nativeOnAndroidUiThread"));
    }

    @Test
    public void onlyTrimLevelsFromUiHiddenUpEnterBackground() {
        Tridentv3NativeActivity activity = Robolectric.buildActivity(Tridentv3NativeActivity.class).setup().get();

        // TRIM_MEMORY_RUNNING_CRITICAL (15) is below TRIM_MEMORY_UI_HIDDEN (20), so it must not
        // enter background; UI_HIDDEN itself triggers exactly one call.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(0, NativeRecorder.calls("nativeOnActivityEnterBackground").size());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(1, NativeRecorder.calls("nativeOnActivityEnterBackground").size());
    }

    private static List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (NativeRecorder.Call call : NativeRecorder.calls()) {
            methods.add(call.method);
        }
        return methods;
    }

    /**
     * Assumes each recorded call has an argument; a call recorded with none throws
     * ArrayIndexOutOfBoundsException here.
     */
    private static List<Object> firstArgs(String method) {
        List<Object> args = new ArrayList<>();
        for (NativeRecorder.Call call : NativeRecorder.calls(method)) {
            args.add(call.args[0]);
        }
        return args;
    }

    /** Calls a static method of TridentNative as native code does through JNI. */
    private static Object callNative(String name) throws Exception {
        // Finds only a zero-argument method, and invoke(null) requires that method to be static.
        Method method = TridentNative.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // A renamed field throws NoSuchFieldException here, which fails every test in setUp.
        Field field = TridentNative.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
