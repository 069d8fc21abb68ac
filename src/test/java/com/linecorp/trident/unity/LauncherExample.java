package com.linecorp.trident.unity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.trident.stub.NativeRecorder;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): launches the launcher activity as Android would, takes it through pause and
 * resume, and prints what the screen holds and what the native stand-in received. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

    @Test
    public void start() {
        ActivityController<Tridentv3NativeActivity> controller =
                Robolectric.buildActivity(Tridentv3NativeActivity.class).setup();
        controller.pause().resume();

        Tridentv3NativeActivity activity = controller.get();
        View gameView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("App: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        System.out.println("Screen: " + gameView.getClass().getName() + ", solid colour #"
                + Integer.toHexString(((ColorDrawable) gameView.getBackground()).getColor())
                + ", running " + ((UnityPlayer) gameView).isRunning());
        System.out.println("Native code received:");
        for (NativeRecorder.Call call : NativeRecorder.calls()) {
            System.out.println("  " + call);
        }
    }
}
