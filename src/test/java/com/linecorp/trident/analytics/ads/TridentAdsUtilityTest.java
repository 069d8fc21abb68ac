/*
 * Binds a local AdvertisingIdServiceBinder to the Google Play services advertising id intent, then
 * checks TridentAdsUtility. On a background thread it must return the service's id and report
 * enabled unless limit-ad-tracking is set. On the main thread it must return "" and false without
 * binding. inBackground keeps idling the main looper while the worker waits, since service
 * connection callbacks arrive on the main thread.
 */
package com.linecorp.trident.analytics.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.internal.AdvertisingIdServiceBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class TridentAdsUtilityTest {
    /**
     * Static, so one binder serves every test; setUp resets its limit flag.
     */
    private static final AdvertisingIdServiceBinder service = new AdvertisingIdServiceBinder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        service.setLimitAdTracking(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                service);
    }

    @Test
    public void readsTheAdvertisingIdOffTheMainThread() throws Exception {
        assertEquals(service.getAdvertisingId(), inBackground(() -> TridentAdsUtility.getASIdentifier(app)));
    }

    @Test
    public void enabledUnlessTrackingIsLimitedAndNeverOnTheMainThread() throws Exception {
        assertTrue(inBackground(() -> TridentAdsUtility.getASIdentifierEnabled(app)));
        service.setLimitAdTracking(true);
        assertFalse(inBackground(() -> TridentAdsUtility.getASIdentifierEnabled(app)));

        // Comparing bound connections before and after proves the main-thread calls never bind.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        assertEquals("", TridentAdsUtility.getASIdentifier(app));
        service.setLimitAdTracking(false);
        // This is false even with tracking allowed, because the call runs on the main thread.
        assertFalse(TridentAdsUtility.getASIdentifierEnabled(app));
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    /** Runs the call as native code does, on a background thread, while the main looper runs. */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.start();
        // join(10) bounds each wait, so the loop alternates between running main looper work and
        // checking whether the worker finished. An unbounded join would hang while the worker
        // waits on the main looper.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        // get() returns the call's result, or rethrows its exception wrapped in
        // ExecutionException.
        return task.get();
    }
}
