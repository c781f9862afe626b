/*
 * Checks the screen-off receiver over the service's whole life in Robolectric. After create and a
 * start command, a screen-off broadcast starts MainActivity with the new-task flag; after destroy,
 * the same broadcast starts nothing.
 */
package com.gallerel.fingerscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import utils.LockscreenService;

@RunWith(RobolectricTestRunner.class)
public class LockscreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Receivers run on the main looper, so without idling here the receiver would not have run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffOpensLockScreenWhileRunning() {
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<LockscreenService> service = Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        screenOff();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        service.destroy();
        screenOff();
        // Null shows that the receiver was unregistered in onDestroy; a receiver still registered
        // would have queued another start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
