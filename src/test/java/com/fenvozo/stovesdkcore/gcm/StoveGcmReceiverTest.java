/*
 * Drives the push path under Robolectric. Each push() sends a c2dm RECEIVE broadcast with short
 * extra keys and idles the main looper. The tests then read the posted notifications from the
 * shadow NotificationManager and the models passed to the StoveNotifier callback. They cover
 * URL-decoding of fields, which push types notify or call back, how the notification id is chosen,
 * and that a tap reopens the app with that notification's own extras.
 */
package com.fenvozo.stovesdkcore.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.google.android.gms.gcm.GcmReceiver;
import com.linecorp.trident.unity.Tridentv3NativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoveGcmReceiverTest {
    private static final String PACKAGE = "com.caltabex.astove.wbb";

    private Application app;
    private NotificationManager manager;
    private final List<ReceivePushModel> pushes = new ArrayList<>();
    /**
     * Records how many broadcasts GcmReceiver had received at each callback, showing whether the
     * base receiver ran before the game callback.
     */
    private final List<Integer> gcmBaseRunsAtCallback = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The list is static, so it is cleared to count only this test's broadcasts.
        GcmReceiver.received.clear();
        StoveNotifier.setOnReceivePushListener(push -> {
            pushes.add(push);
            gcmBaseRunsAtCallback.add(GcmReceiver.received.size());
        });
    }

    @After
    public void tearDown() {
        // The listener is static too; clearing it stops later tests from adding to this test's
        // lists.
        StoveNotifier.setOnReceivePushListener(null);
    }

    @Test
    public void typePPushPostsNotificationAndReachesCallback() {
        push("P", "Hello+World", "Gift%21", "100", "1700000000000", "https%3A%2F%2Fexample.com%2Fe%3Fa%3D1");

        Notification notification = onlyNotification();
        assertEquals("StoveChannelID", notification.getChannelId());
        assertEquals("Hello World", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gift!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1700000000000L, notification.when);
        // The small icon is expected to be the icon from the app's ApplicationInfo.
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());

        assertEquals(1, pushes.size());
        ReceivePushModel model = pushes.get(0);
        assertEquals("Hello World", model.getTitle());
        assertEquals("Gift!", model.getMessage());
        assertEquals("https://example.com/e?a=1", model.getLinkUrl());
        assertEquals("{\"k\":1}", model.getExtras());
        // A count of 1 means GcmReceiver had already received this broadcast when the callback
        // ran.
        assertEquals(Integer.valueOf(1), gcmBaseRunsAtCallback.get(0));
    }

    @Test
    public void onlyTypePWithMarketGameIdNotifiesAndTypeMIsDropped() {
        // Type "G" reaches the callback without posting a notification.
        push("G", "Game", "Msg", "100", "1", null);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, pushes.size());

        // Type "P" without a market game id also calls back but posts nothing.
        push("P", "NoGame", "Msg", null, "1", null);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(2, pushes.size());

        // Type "M" is neither posted nor called back, yet GcmReceiver still counts all three
        // broadcasts.
        push("M", "Chat", "Msg", "100", "1", null);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(2, pushes.size());
        assertEquals(3, GcmReceiver.received.size());
    }

    @Test
    public void malformedFieldsBecomeNullAndBadTimeMeansNow() {
        long before = System.currentTimeMillis();
        // "%zz" is not a valid escape, so the title becomes null instead of failing the push.
        // "soon" is not a number, so when falls back to the current time, which must lie between
        // before and after.
        push("P", "%zz", "Msg", "100", "soon", null);
        long after = System.currentTimeMillis();

        assertNull(pushes.get(0).getTitle());
        Notification notification = onlyNotification();
        assertTrue(notification.when >= before && notification.when <= after);
    }

    @Test
    public void overlapSharesOneIdElseTheCurrentSecondIsTheId() {
        push("P", "First", "Msg", "100", "1", null);
        int id = idOf(onlyNotification());
        // With no exposure type stored, the id is the current second of the minute, from 0 to 59.
        assertTrue(id >= 0 && id < 60);

        manager.cancelAll();
        // commit() writes synchronously, so the receiver sees "OVERLAP" on the next broadcast.
        app.getSharedPreferences(StoveShare.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(StoveShare.KEY_PUSH_EXPOSURE_TYPE, "OVERLAP").commit();
        push("P", "Second", "Msg", "100", "1", null);
        push("P", "Third", "Msg", "100", "2", null);
        // With OVERLAP, every push is posted under the package name's hashCode as its id, so
        // "Third" replaces "Second" and one notification remains.
        Notification overlap = shadowOf(manager).getNotification(PACKAGE, PACKAGE.hashCode());
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Third", overlap.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapOpensTheAppWithThePushExtras() throws Exception {
        push("P", "Hi", "Msg", "100", "1", "https%3A%2F%2Fexample.com%2Fe%3Fa%3D1");
        Notification older = onlyNotification();
        // If both pushes fell in the same second, they would share an id and the newer would
        // replace the older, which would defeat the check below.
        while (Calendar.getInstance().get(Calendar.SECOND) == idOf(older)) {
            Thread.sleep(10); // the next push gets the next second as its id
        }
        push("P", "Hi again", "Msg", "100", "2", "https%3A%2F%2Fexample.com%2Fnewer");
        // The older notification's tap must still carry the older link, proving the second push
        // did not overwrite its pending intent's extras.
        older.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The tap is expected to start the app's launcher activity, with push_id and pid copied
        // from the push's id and PID extras.
        assertEquals(Tridentv3NativeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("55", started.getStringExtra("push_id"));
        assertEquals("p1", started.getStringExtra("pid"));
        assertEquals("https://example.com/e?a=1", started.getStringExtra("link_url"));
    }

    /**
     * Uses the keys the receiver reads: P for type, T for title, M for message, MG for market game
     * id, TM for time and L for link. It also sets fixed values for id, E and PID. Null arguments
     * are still put as extras.
     */
    private void push(String type, String title, String message, String marketGameId, String time, String link) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(PACKAGE)
                .putExtra("P", type).putExtra("T", title).putExtra("M", message)
                .putExtra("MG", marketGameId).putExtra("TM", time).putExtra("L", link)
                .putExtra("id", "55").putExtra("E", "{\"k\":1}").putExtra("PID", "p1");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification onlyNotification() {
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Finds a notification's id by probing ids 0 to 59 under the package tag. It returns -1 when
     * the notification was posted under another id, such as the OVERLAP one.
     */
    private int idOf(Notification notification) {
        for (int id = 0; id < 60; id++) {
            if (shadowOf(manager).getNotification(PACKAGE, id) == notification) {
                return id;
            }
        }
        return -1;
    }
}
