/*
 * Checks that StoveToast shows nothing unless StoveConfig.STOVE_FLAG_SHOW_LOG is on and a context
 * is given. showToast's text is read at once. showDevToast is read after idling the main looper
 * and formats as "[tag] Code : n Msg : text", and its optional last argument sets the toast
 * duration.
 */
package com.fenvozo.stovesdkcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoveToastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flag is a static global, so it is reset to keep later tests silent.
        StoveConfig.STOVE_FLAG_SHOW_LOG = false;
    }

    @Test
    public void toastsShowWhenTheLogFlagIsOn() {
        StoveConfig.STOVE_FLAG_SHOW_LOG = true;
        StoveToast.showToast(app, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        StoveToast.showDevToast(app, "login", 3, "message");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[login] Code : 3 Msg : message", ShadowToast.getTextOfLatestToast());

        StoveToast.showDevToast(app, "logout", 4, "bye", Toast.LENGTH_LONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void nothingShowsWithTheFlagOffOrNoContext() {
        StoveToast.showToast(app, "Saved");
        StoveToast.showDevToast(app, "login", 3, "message");
        shadowOf(Looper.getMainLooper()).idle();
        StoveConfig.STOVE_FLAG_SHOW_LOG = true;
        // Null contexts are expected to show nothing and not throw, even with the flag on.
        StoveToast.showToast(null, "Saved");
        StoveToast.showDevToast(null, "login", 3, "message");
        shadowOf(Looper.getMainLooper()).idle();

        // A null latest toast proves none of the four calls showed anything.
        assertNull(ShadowToast.getLatestToast());
    }
}
