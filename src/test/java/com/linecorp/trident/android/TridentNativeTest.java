package com.linecorp.trident.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TridentNativeTest {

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
        assertEquals(Arrays.asList("TridentAnalytics", "TridentNetwork"), firstArgs("nativeRegisterPlugin"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        controller.pause().resume();
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        Intent data = new Intent("picked");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        assertEquals(Arrays.asList("nativeRegisterPlugin", "nativeRegisterPlugin", "nativeOnActivityResume",
                "nativeOnActivityPaused", "nativeOnActivityResume", "nativeOnActivityResult"), methods());
        assertEquals(Arrays.asList(7, Activity.RESULT_OK, data),
                Arrays.asList(NativeRecorder.calls("nativeOnActivityResult").get(0).args));
    }

    @Test
    public void nothingReachesNativeBeforeTridentStarted() {
        Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        NativeRecorder.clear();
        TridentNative.setStarted(false);
        try {
            TridentNative.onPause();
            TridentNative.onResume();
            TridentNative.onActivityResult(1, 2, null);
            TridentNative.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } finally {
            TridentNative.setStarted(true);
        }
        assertEquals(new ArrayList<String>(), methods());
    }

    @Test
    public void uiActionsQueuedWithoutActivityRunOnResume() throws Exception {
        Method runOnUiThread = TridentNative.class.getDeclaredMethod("runOnUiThread", long.class);
        runOnUiThread.setAccessible(true);
        runOnUiThread.invoke(null, 42L);
        assertEquals(new ArrayList<String>(), methods());

        Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        runOnUiThread.invoke(null, 43L);

        List<String> methods = methods();
        int resume = methods.indexOf("nativeOnActivityResume");
        assertEquals("nativeOnAndroidUiThread", methods.get(resume - 1));
        assertEquals(Arrays.asList(42L, 43L), firstArgs("nativeOnAndroidUiThread"));
    }

    @Test
    public void onlyTrimLevelsFromUiHiddenUpEnterBackground() {
        Tridentv3NativeActivity activity = Robolectric.buildActivity(Tridentv3NativeActivity.class).setup().get();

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

    private static List<Object> firstArgs(String method) {
        List<Object> args = new ArrayList<>();
        for (NativeRecorder.Call call : NativeRecorder.calls(method)) {
            args.add(call.args[0]);
        }
        return args;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = TridentNative.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
