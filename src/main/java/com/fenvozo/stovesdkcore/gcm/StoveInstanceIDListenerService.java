/*
 * When the Instance ID token is refreshed, starts GCMRegistrationIntentService to handle
 * re-registration. The start goes through a wrapper that logs the call and returns a DexBridge
 * placeholder, instead of starting anything, when the intent is null.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class StoveInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = StoveInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // An explicit intent for the registration service; no extras are attached.
        Intent starterIntent = new Intent(this, GCMRegistrationIntentService.class);
        safedk_StoveInstanceIDListenerService_startService_dc2a1187ac6d6e35369a12bdea3710e2(this, starterIntent);

    }

    /**
     * Returns the started service's ComponentName from startService, or the placeholder when the
     * intent is null.
     */
    public static ComponentName safedk_StoveInstanceIDListenerService_startService_dc2a1187ac6d6e35369a12bdea3710e2(StoveInstanceIDListenerService service,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/fenvozo/stovesdkcore/gcm/StoveInstanceIDListenerService;->startService(Landroid/content/Intent;)Landroid/content/ComponentName;");
        if (intent == null) {
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        return service.startService(intent);
    }
}
