/*
 * Drives the lock screen of MainActivity in Robolectric. Before each test a scan count of 2 and
 * the PIN 1234 are stored; then the test opens the activity, presses the button or the PIN keys
 * through Touches, and moves the main looper's clock so the activity's delayed steps run. The lock
 * view and the window manager are read from static fields of MainActivity. Because of that, the
 * tests find the lock among the views the window manager holds, not in the activity's content
 * view.
 */
package com.gallerel.fingerscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity lock;

    @Before
    public void storeSettings() {
        // What the tutorial and the settings screen write.
        prefs.edit().putInt("duration", 2).putString(app.getString(R.string.preferences_lock_pin_value_key), "1234").commit();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        lock = controller.get();
        // idleFor(0) runs only the tasks posted for now during setup, without moving the looper
        // clock, so later idle calls measure delays from this point.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View view(int id) {
        // rootView is a static field of MainActivity, read here without going through the activity
        // instance.
        return MainActivity.rootView.findViewById(id);
    }

    private static int shown(int id) {
        // The drawable shadow keeps the resource id an image was loaded from, so tests compare it
        // with R.drawable ids; the view must be an ImageView.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<View> windows() {
        // The window manager shadow lists the views added to it, which shows whether the lock view
        // and the status bar overlay are on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(MainActivity.windowManager)).getViews();
    }

    /** The status bar is the one plain View among the windows. */
    private static boolean barShown() {
        for (View window : windows()) {
            // An exact class match, not instanceof, so the lock's root view and other View
            // subclasses are not taken for the bar.
            if (window.getClass() == View.class) return true;
        }
        return false;
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void holdingForScanCountUnlocks() {
        open();
        assertTrue(windows().contains(MainActivity.rootView));
        // With the stored scan count of 2, this 3000 ms hold is accepted, while the 1000 ms holds
        // in wrongHoldsLeadToPinPad are denied. Only the up event's time carries the length of the
        // hold.
        Touches.hold(view(R.id.button), 3000);
        assertEquals(R.drawable.access_granted, shown(R.id.lockImg));

        // The lock window comes off after a delay, so the looper clock is moved 1500 ms before the
        // checks.
        idle(1500);
        assertFalse(windows().contains(MainActivity.rootView));
        assertTrue(sent("com.gallerel.fingerscan.IS_OFF"));
        // The unlock count lives in another preferences file, your_prefs, and reads 0 when
        // missing, so 1 means this unlock was counted once.
        assertEquals(1, app.getSharedPreferences("your_prefs", 0).getInt("times", 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlockVibratesWhenOn() {
        prefs.edit().putBoolean(app.getString(R.string.preferences_vibrate_key), true).commit();
        open();
        Touches.hold(view(R.id.button), 3000);
        idle(1500);
        // The vibrator shadow records the length of the last vibration; with vibrate switched on,
        // the unlock asks for 50 ms.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongHoldsLeadToPinPad() {
        open();
        Touches.hold(view(R.id.button), 1000);
        assertEquals(R.drawable.access_denied, shown(R.id.lockImg));
        // While access_denied shows, the button has no touch listener, so further holds do nothing
        // until the listener is put back 1000 ms later.
        assertNull(shadowOf(view(R.id.button)).getOnTouchListener());
        idle(1000);
        assertNotNull(shadowOf(view(R.id.button)).getOnTouchListener());

        // Each denied hold is followed by a 1000 ms wait so the listener is back for the next one;
        // the third denied hold brings up the PIN pad.
        Touches.hold(view(R.id.button), 1000);
        idle(1000);
        Touches.hold(view(R.id.button), 1000);
        assertEquals(View.VISIBLE, view(R.id.pin_container).getVisibility());

        Touches.tapDigits(MainActivity.rootView, "9");
        // Each digit entered turns its step mark to pin_step_on.
        assertEquals(R.drawable.pin_step_on, shown(R.id.pin_step_1));
        view(R.id.cancel_btn).performClick(); // takes the digit off
        assertEquals(R.drawable.pin_step_off, shown(R.id.pin_step_1));

        Touches.tapDigits(MainActivity.rootView, "9999");
        // After four wrong digits, the marks are cleared within 3000 ms and the lock stays;
        // pin_step_4 being off shows that the entry was reset.
        idle(3000);
        assertEquals(R.drawable.pin_step_off, shown(R.id.pin_step_4));
        assertFalse(lock.isFinishing());

        // Back on the PIN pad hides the pad and shows the fingerprint button again, rather than
        // leaving the lock.
        lock.onBackPressed();
        assertEquals(View.GONE, view(R.id.pin_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button).getVisibility());

        idle(1000);
        Touches.hold(view(R.id.button), 1000);
        // The stored PIN 1234 entered on the keypad finishes the lock within 500 ms.
        Touches.tapDigits(MainActivity.rootView, "1234");
        idle(500);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void clockFollowsTimeFormat() {
        open();
        controller.pause().resume(); // refreshes the clock
        // With no time format stored, the clock uses 24-hour HH:mm and the AM/PM view is gone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), ((TextView) view(R.id.clock_big)).getText().toString());
        assertEquals(View.GONE, view(R.id.period).getVisibility());
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), ((TextView) view(R.id.date)).getText().toString());
        lock.finish();

        // The value "12" switches the clock to 12-hour h:mm, with the AM/PM text shown in period.
        prefs.edit().putString(app.getString(R.string.preferences_time_format_key), "12").commit();
        open();
        controller.pause().resume();
        assertEquals(new SimpleDateFormat("h:mm").format(new Date()), ((TextView) view(R.id.clock_big)).getText().toString());
        assertEquals(new SimpleDateFormat("a").format(new Date()), ((TextView) view(R.id.period)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.period).getVisibility());

        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The zone's offset is chosen so that local time is 12:30, whatever the real time. For
        // example, at 08:00 UTC now % 86400000 is 28800000, so the offset is 43200000 + 1800000 -
        // 28800000 = 16200000 (plus 4:30), and 08:00 + 4:30 = 12:30. Noon must then show as 12,
        // not 0.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L + 1800000L - now % 86400000L), "half past noon"));
        try {
            controller.pause().resume();
            assertEquals("12:30", ((TextView) view(R.id.clock_big)).getText().toString());
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the old zone is put back even when the
            // assertion throws.
            TimeZone.setDefault(zone);
        }
        lock.finish();
    }

    @Test
    public void statusBarCoversSystemBarWhenHidden() {
        open();
        // By default the overlay isn't added, and the bar inside the layout, status_bar_ct, is
        // gone.
        assertFalse(barShown());
        assertEquals(View.GONE, view(R.id.status_bar_ct).getVisibility());
        lock.finish();
        // destroy() runs after finish() so that the activity takes its overlay off; the last check
        // in this test relies on it.
        controller.destroy();

        // With the system status bar marked disabled, the layout bar shows and the overlay covers
        // the system bar.
        prefs.edit().putBoolean(app.getString(R.string.preferences_lock_status_bar_disabled_key), true).commit();
        open();
        assertEquals(View.VISIBLE, view(R.id.status_bar_ct).getVisibility());
        assertTrue(barShown());
        lock.finish();
        controller.destroy();
        assertFalse(barShown());
    }

    @Test
    public void ringingCallRemovesLock() {
        open();
        // The shadow's call state is set first; then the PHONE_STATE broadcast is sent, and
        // idle(0) delivers it to the activity.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle(0);

        assertFalse(windows().contains(MainActivity.rootView));
        // Unlike an unlock, which sends IS_OFF, here the lock stays marked on and IS_ON is sent.
        assertTrue(prefs.getBoolean("isLockOn", false));
        assertTrue(sent("com.scanner.lock.IS_ON"));
        assertTrue(lock.isFinishing());
    }
}
