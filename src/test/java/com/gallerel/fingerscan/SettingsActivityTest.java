/*
 * Builds SettingsActivity fresh for each test in Robolectric and works its preferences by calling
 * their click and change listeners or setting their values directly. It then reads what the
 * shadows recorded: started activities and services, the keyguard lock state, and the latest
 * dialog and toast. Stored values are read back from the same preferences file the app writes.
 * Dialogs that lead into one another are answered in turn through answerPinDialog.
 * getNextStartedActivity takes each started intent off a queue, so every check reads the next one
 * in order.
 */
package com.gallerel.fingerscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.LockscreenService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The store page address that the share buttons and the rate fallback are expected to carry,
     * matched as a whole string.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.gallerel.fingerscan";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
    private SettingsActivity settings;

    @Before
    public void startFromLauncher() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its start-up redirect is already queued when each test begins.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Preference preference(int key) {
        return settings.findPreference(app.getString(key));
    }

    private void click(Preference preference) {
        // Calls the click listener directly instead of clicking a list row; a preference without
        // one gives a NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private Uri nextStartedUri() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Every link the settings screen opens is expected as an ACTION_VIEW intent; its data is
        // returned for the checks.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getData();
    }

    @Test
    public void tutorialOpensUntilItIsComplete() {
        // With no tutorialComplete flag stored, starting the settings screen opens
        // FirstStepActivity.
        assertEquals(FirstStepActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("tutorialComplete", true).commit();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // The redirect from the activity built in @Before was taken off the queue above, so null
        // here means the second activity opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockSwitchStartsAndStopsService() {
        ((CheckBoxPreference) preference(R.string.preferences_lock_enabled_key)).setChecked(true);
        // Checking the box stores the new value, and the activity then starts LockscreenService
        // and turns the system keyguard off; unchecking it stops the service and turns the
        // keyguard back on.
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(settings.getKeyguardLock()).isEnabled());

        ((CheckBoxPreference) preference(R.string.preferences_lock_enabled_key)).setChecked(false);
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(settings.getKeyguardLock()).isEnabled());
    }

    private void answerPinDialog(String pin) {
        // Always answers the dialog shown last, so each call goes to whichever step the previous
        // answer opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's handler posted, such as the next dialog or a toast, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinChangeConfirmsCurrentThenSavesNew() {
        click(preference(R.string.preferences_lock_pin_change_key));
        // With no PIN stored, 1111 doesn't match the current code, so a toast appears and the
        // dialog asks again.
        answerPinDialog("1111");
        assertEquals("Values don't match! Try again", ShadowToast.getTextOfLatestToast());
        answerPinDialog("0000"); // the default when none is stored
        // The new code must have four digits, so 123 is refused and nothing is stored.
        answerPinDialog("123");
        assertEquals("Invalid value! Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(app.getString(R.string.preferences_lock_pin_value_key)));
        // 1234 is accepted and saved under the PIN key; from here on it is the code to confirm.
        answerPinDialog("1234");
        assertEquals("Security Code changed", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString(app.getString(R.string.preferences_lock_pin_value_key), null));

        click(preference(R.string.preferences_lock_pin_change_key));
        answerPinDialog("0000"); // no longer the current one
        assertEquals("Values don't match! Try again", ShadowToast.getTextOfLatestToast());
        // After a mismatch the dialog asks again for the current code, not for a new one.
        assertEquals("Confirm your Security Code (4 digits)",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView1)).getText());
    }

    @Test
    public void shareRateAndFeedbackOpenLinks() {
        // Drops the FirstStepActivity start that setup queued, so nextStartedUri reads only what
        // these clicks start.
        shadowOf(app).clearNextStartedActivities();
        click(preference(R.string.preferences_share_key));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_twitter).performClick();
        // The btn_twitter link carries the store page in its url parameter, and the btn_facebook
        // link carries it in u.
        assertEquals(STORE_LINK, nextStartedUri().getQueryParameter("url"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_facebook).performClick();
        assertEquals(STORE_LINK, nextStartedUri().getQueryParameter("u"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_email).performClick();
        // The mailto link's query ends with the app's package id.
        Uri mail = nextStartedUri();
        assertEquals("mailto", mail.getScheme());
        assertTrue(mail.toString().endsWith("?id=com.gallerel.fingerscan"));

        click(preference(R.string.preferences_rate_key));
        // The market: address is tried first.
        assertEquals("market://details?id=com.gallerel.fingerscan", nextStartedUri().toString());

        // With nothing to handle market:, the web store opens.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        // A browser activity that handles https VIEW intents is registered, so the web store page
        // resolves while market: still has no handler. With checks on, starting an intent that
        // doesn't resolve throws ActivityNotFoundException.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(preference(R.string.preferences_rate_key));
        assertEquals(STORE_LINK, nextStartedUri().toString());
        // Turned off again so the later clicks aren't checked against the package manager.
        shadowOf(app).checkActivities(false);

        click(preference(R.string.preferences_feedback_key));
        // Feedback opens a mailto link to the support address.
        assertTrue(nextStartedUri().toString().startsWith("mailto:support"));

        click(preference(R.string.preferences_more_apps_key)); // the ad stand-in has no ad to open
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scanCountIsNotSavedHere() {
        Preference scanCount = settings.findPreference("duration");
        // Returning false from the change listener keeps the preference from storing the new
        // value, so 5 is not saved from this screen.
        assertFalse(scanCount.getOnPreferenceChangeListener().onPreferenceChange(scanCount, 5));
    }
}
