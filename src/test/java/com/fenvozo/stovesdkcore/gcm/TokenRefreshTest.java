/*
 * Checks the token refresh chain. Starting StoveInstanceIDListenerService must start
 * GCMRegistrationIntentService, and running that must store a token in StoveShare's preferences.
 * Two refreshes must each give a token containing ":GCM:" plus the resource sender id, and the two
 * tokens must differ.
 */
package com.fenvozo.stovesdkcore.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.caltabex.astove.wbb.R;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void tokenRefreshKeepsANewTokenForTheSenderId() {
        Application app = RuntimeEnvironment.getApplication();
        String senderId = app.getString(R.string.gcm_defaultSenderId);

        String first = refresh(app);
        // The message argument shows the stored token when the check fails; an empty string means
        // nothing was stored.
        assertTrue(first, first.contains(":GCM:" + senderId + ":"));
        String second = refresh(app);
        assertTrue(second.contains(":GCM:" + senderId + ":"));
        assertNotEquals(first, second);
    }

    private static String refresh(Application app) {
        Robolectric.buildService(StoveInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent calls onHandleIntent directly on the test thread, so the token is stored
        // before the preferences are read.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, started).create().handleIntent();
        return app.getSharedPreferences(StoveShare.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(StoveShare.KEY_PUSH_TOKEN, "");
    }
}
