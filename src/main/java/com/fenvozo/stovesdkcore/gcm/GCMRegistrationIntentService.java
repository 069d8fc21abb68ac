/*
 * Runs on the IntentService worker thread. Each start reads the sender id from the app's string
 * resources, asks InstanceID for a token in the GCM scope, and stores it through StoveShare. Any
 * failure is only logged, so nothing is stored and the earlier token stays.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Fetches the app's GCM token for its sender id and keeps it with the SDK's push settings.
 */
public class GCMRegistrationIntentService extends IntentService {
    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws,
            // which ends in the catch below.
            String senderId = getString(getResources().getIdentifier(
                    "gcm_defaultSenderId", "string", getPackageName()));
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            StoveLogger.i(TAG, "GCM token : " + token);
            StoveShare.setPushToken(this, token);
        } catch (Exception e) {
            StoveLogger.e(TAG, "GCM registration failed: " + e);
        }
    }
}
