/*
 * Activity that wires the Trident native layer into the app lifecycle: it registers itself and
 * loads native modules on creation, then forwards pause, resume, activity results and memory-trim
 * events to TridentNative.
 */
package com.linecorp.trident.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.trident.android.TridentNative;
import com.caltabex.plugins.common.CaltabexNativeActivity;

public class Tridentv3NativeActivity extends CaltabexNativeActivity {

    public static final String TAG = Tridentv3NativeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls run before the base class's onCreate; a failed or throwing module load is
        // only logged, and creation continues.
        TridentNative.setActivity(this);
        try {
            if (!TridentNative.loadNativeModules()) {
                Log.e(TAG, "Failed to load native lib and modules!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each forwarding call runs after the base class has handled the event.
        TridentNative.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TridentNative.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TridentNative.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TridentNative.onTrimMemory(level);
    }
}
