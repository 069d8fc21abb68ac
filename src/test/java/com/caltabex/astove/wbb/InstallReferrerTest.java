/*
 * Sends one install-referrer broadcast to the app package and checks that the AppsFlyer and
 * Kochava receivers both recorded the same referrer string.
 */
package com.caltabex.astove.wbb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.kochava.base.ReferralReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void installReferrerReachesAppsFlyerAndKochava() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.caltabex.astove.wbb")
                .putExtra("referrer", "utm_source=store&utm_campaign=launch");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it is idled before the receivers' state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=store&utm_campaign=launch", SingleInstallBroadcastReceiver.getReferrer());
        assertEquals("utm_source=store&utm_campaign=launch", ReferralReceiver.getReferrer());
    }
}
