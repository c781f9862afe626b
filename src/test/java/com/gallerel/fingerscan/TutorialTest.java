/*
 * Runs the three tutorial screens one at a time in Robolectric and checks what each stores in the
 * shared preferences and which screen it opens next. The second step counts seconds on the main
 * looper while the button is down, so scan() moves the looper clock during the hold. The third
 * step takes its PIN through Touches and ends with a dialog. Each test builds its own activity, so
 * the steps are linked here only through the started intents.
 */
package com.gallerel.fingerscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started, so tests can assert on the result directly.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStepOpensSecondAndCloses() {
        FirstStepActivity step = Robolectric.buildActivity(FirstStepActivity.class).setup().get();
        step.findViewById(R.id.button).performClick();
        assertEquals(SecondStepActivity.class.getName(), nextStarted());
        assertTrue(step.isFinishing());
    }

    @Test
    public void secondStepCountsHeldSecondsAndSavesOneLess() {
        SecondStepActivity step = Robolectric.buildActivity(SecondStepActivity.class).setup().get();
        TextView count = step.findViewById(R.id.scan_number);

        // OK with a count of 0 shows the Invalid Scan Count dialog, and neither stores a duration
        // nor opens a step.
        step.findViewById(R.id.okImg).performClick();
        assertEquals("Invalid Scan Count", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.invalid_title)).getText());
        assertFalse(prefs.contains("duration"));
        assertNull(nextStarted());

        // A 3-second hold shows 3 scans.
        scan(step, 3);
        assertEquals("3 Scan(s)", count.getText().toString());
        scan(step, 2); // disarmed once a scan has counted
        assertEquals("3 Scan(s)", count.getText().toString());
        step.findViewById(R.id.resetImg).performClick();
        assertEquals("0 Scan(s)", count.getText().toString());
        View button = step.findViewById(R.id.button);
        // 2100 ms of looper time counts 2 seconds while the finger is down; after ACTION_CANCEL a
        // further 3000 ms adds nothing, so the count stays at 2.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("2 Scan(s)", count.getText().toString()); // a cancelled hold stops counting
        step.findViewById(R.id.resetImg).performClick();
        // After a reset, a 3-second scan shows 3, and OK stores one less, so duration is 2 and
        // ThirdStepActivity opens.
        scan(step, 3);

        step.findViewById(R.id.okImg).performClick();
        assertEquals(2, prefs.getInt("duration", -1));
        assertEquals(ThirdStepActivity.class.getName(), nextStarted());
    }

    private static void scan(SecondStepActivity step, int seconds) {
        View button = step.findViewById(R.id.button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The extra 100 ms lets the tick for the last whole second run before the up; scan(step,
        // 3) idles 3100 ms and sends the up at an event time of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
        button.dispatchTouchEvent(MotionEvent.obtain(0, seconds * 1000L, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void thirdStepSavesFourDigitPinAndCompletes() {
        ThirdStepActivity step = Robolectric.buildActivity(ThirdStepActivity.class).setup().get();
        View root = step.getWindow().getDecorView();
        // 4, 0, 7 and 1 fill the four places and the 9 is dropped; delete takes off the 1 and 2
        // goes in its place, giving 4072.
        Touches.tapDigits(root, "40719"); // the fifth digit is ignored
        step.findViewById(R.id.deleteBtn).performClick();
        Touches.tapDigits(root, "2");
        step.findViewById(R.id.okBtn).performClick();

        assertEquals("4072", prefs.getString(app.getString(R.string.preferences_lock_pin_value_key), null));
        // Saving the PIN also switches the lock on and sets tutorialComplete, the flag
        // SettingsActivity checks before opening the first step.
        assertTrue(prefs.getBoolean(app.getString(R.string.preferences_lock_enabled_key), false));
        assertTrue(prefs.getBoolean("tutorialComplete", false));
        // get(0) means COMPLETE is the first broadcast this test sent.
        assertEquals("com.scanner.lock.COMPLETE", shadowOf(app).getBroadcastIntents().get(0).getAction());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Complete", ((TextView) dialog.findViewById(R.id.invalid_title)).getText());
        // The neutral button ends the step; idle runs its handler before the finish check.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step.isFinishing());
    }
}
