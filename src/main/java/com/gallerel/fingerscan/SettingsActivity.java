/*
 * Preference screen for the lock, backed by one shared preferences file that the tutorial screens
 * also use. onCreate binds the preference XML to that file, registers this activity as a change
 * listener and runs the listener once. This keeps the lock service and the system keyguard in line
 * with the lock-enabled switch at start and after every later change. It then starts the ad and
 * analytics libraries and shows a splash whose dismissal may open the tutorial. It also wires
 * click handlers for a two-dialog PIN change (confirm the old PIN, then enter a new one), sharing,
 * rating, feedback mail and more apps.
 */
package com.gallerel.fingerscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

import java.util.ArrayList;

import utils.LockscreenService;

/**
 * Activity that will allow the user to set certain preferences and
 * options for the app.
 */

public class SettingsActivity extends PreferenceActivity
        implements OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static SettingsActivity instance ;
    /**
     * Set to the display name in onCreate and reused for the splash, the lock category title and
     * the share texts.
     */
    private static String appName ;
    /**
     * Created lazily by getKeyguardLock and then reused, so disableKeyguard and reenableKeyguard
     * always act on the same lock object.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * PIN last read from preferences; the confirm dialog compares the typed input against it.
     */
    private String storedPin;

    private ArrayList<String> entries = new ArrayList<String>();
    /**
     * Built with this activity at construction. Its onResume, onPause and onBackPressed are fed
     * from the matching activity callbacks below.
     */
    private StartAppAd startAppAd = new StartAppAd(this);



    // Listener for PIN Change
    OnPreferenceClickListener pinChangeListener = new OnPreferenceClickListener() {

        // Builds and shows the dialog that confirms the current PIN. A correct PIN leads on to
        // showNewPinDialog; a wrong one shows a toast and builds this dialog again.
        public boolean onPreferenceClick(Preference preference) {
            try {
                LayoutInflater li = getLayoutInflater();
                final View dialogView = li.inflate(R.layout.prompt, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setView(dialogView);

                TextView txt1 = (TextView) dialogView.findViewById(R.id.textView1);
                txt1.setText("Confirm your Security Code (4 digits)");

                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
                // Read fresh each time the dialog opens, so a PIN saved by showNewPinDialog is the
                // one checked next time. A built-in default is used when none has been saved.
                storedPin = prefs.getString(SettingsActivity.this.getString(R.string.preferences_lock_pin_value_key), "0000");

                final EditText pinInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);

                // set dialog message
                builder.setCancelable(false)
                        .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                String obtainedPin = pinInput.getText().toString();
                                                // The input must be exactly four digits and equal
                                                // the stored PIN. For example, "12a4" fails the
                                                // pattern, and "1234" passes only when 1234 is
                                                // stored.
                                                if (obtainedPin.length() == 4 && obtainedPin.matches("([0-9]{4})") && obtainedPin.equals(storedPin)) {
                                                    dialog.dismiss();
                                                    showNewPinDialog();
                                                } else {
                                                    Toast.makeText(SettingsActivity.this, "Values don't match! Try again", Toast.LENGTH_SHORT).show();
                                                    // Calling the listener again builds a new prompt, so
                                                    // the user keeps retrying until the PIN matches or
                                                    // they press Cancel. The preference argument is not
                                                    // read inside, so null is passed.
                                                    pinChangeListener.onPreferenceClick(null);
                                                }

                                            }
                                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;

            } catch (Exception e) {

            }
            // Reached only when building or showing the dialog threw; false reports the click as
            // not handled.
            return false;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        appName = "Fingerprint Lock Screen";


        // Must run before addPreferencesFromResource so the XML preferences read and write the
        // same file that getSharedPreferences opens below.
        getPreferenceManager().setSharedPreferencesName("gogonea");

        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.preferences_layout);
        // final so the splash listener can read it after onCreate has returned.
        final SharedPreferences prefs = getSharedPreferences("gogonea", Context.MODE_PRIVATE);
        ///register the preference change listener
        prefs.registerOnSharedPreferenceChangeListener(this); // We register the listener for all keys
        // run once, to set initial state from preferences
        this.onSharedPreferenceChanged(prefs, null);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        // Both libraries are initialised here, before the splash and the analytics session below
        // make use of them.
        FlurryAgent.init(SettingsActivity.this, "YOUR_FLURRY_API_KEY");

        // The splash runs on top of this screen. Its hide callback decides whether the tutorial
        // opens, so the tutorial appears only after the splash is gone.
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme( SplashConfig.Theme.GLOOMY )
                        .setAppName(appName)
                        .setLogo(R.drawable.ic_launcher)
                        .setOrientation( SplashConfig.Orientation.PORTRAIT ),
                new AdPreferences(),
                new SplashHideListener() {
                    @Override
                    public void splashHidden() {

                        // Opens the tutorial when firstrun is unset or true, or when
                        // tutorialComplete is not true. For example, a second launch with firstrun
                        // false but no tutorialComplete still opens it.
                        if (prefs.getBoolean("firstrun", true) || !prefs.getBoolean("tutorialComplete", false) ){
                            // firstrun is cleared synchronously before the tutorial starts, so the
                            // next launch depends only on tutorialComplete.
                            prefs.edit().putBoolean("firstrun", false).commit();
                            //on the first run, we open the tutorial screen
                            openFirstStep();
                        }
                    }
                } );

        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this);

        PreferenceCategory lockScreenPrefCat = (PreferenceCategory) findPreference(getString(R.string.prefs_cat_lock_func_key));
        lockScreenPrefCat.setTitle(appName);

        // The "duration" value is written by SecondStepActivity. Returning false from this
        // listener keeps the value unchanged, so only the tutorial flow can change it.
        Preference scanCountPref = findPreference("duration");
        scanCountPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Changes made here are always rejected
                return false;
            }
        });

        Preference pinChangePref = findPreference(getString(R.string.preferences_lock_pin_change_key));
        // Shares the same pinChangeListener instance that re-invokes itself when the PIN is wrong.
        pinChangePref.setOnPreferenceClickListener(pinChangeListener);

        Preference sharePref = findPreference(getString(R.string.preferences_share_key));
        sharePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                // A plain Dialog holding three share buttons. Each builds a link from string
                // resources, the package name and appName, then hands it to ACTION_VIEW.
                final Dialog dialog = new Dialog(SettingsActivity.this);
                dialog.setTitle("Share this app");
                dialog.setContentView(R.layout.share);

                final View twitterButton = dialog.findViewById(R.id.btn_twitter);
                twitterButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store link is encoded as one query value, so its own "?id=" does not
                        // split the outer query. For package com.gallerel.fingerscan, the link
                        // ends in "?id=com.gallerel.fingerscan".
                        intent.setData(Uri.parse(getString(R.string.share_twitter_url)
                                + "?url="
                                + Uri.encode(getString(R.string.playstore_url)+"?id="+getApplicationContext().getPackageName())
                                + "&text="
                                + Uri.encode(appName)));
                        startActivity(intent);
                    }

                });

                final View facebookButton = dialog
                        .findViewById(R.id.btn_facebook);
                facebookButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Same scheme as the link above, with u holding the encoded store link and
                        // t the encoded app name.
                        intent.setData(Uri.parse(getString(R.string.share_facebook_url)
                                + "?u="
                                + Uri.encode(getString(R.string.playstore_url)+"?id="+getApplicationContext().getPackageName())
                                + "&t="
                                + Uri.encode(appName)));
                        startActivity(intent);
                    }

                });

                final View emailButton = dialog.findViewById(R.id.btn_email);
                emailButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        //use ACTION_VIEW + mailto: so that only email apps (not all apps) are shown
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The subject is the encoded app name, and the body carries the store link
                        // followed by the package id.
                        intent.setData(Uri.parse("mailto:"
                                + "?subject="
                                + Uri.encode(appName)
                                + "&body=" + Uri.encode(getString(R.string.playstore_url))+"?id="+getApplicationContext().getPackageName()
                        ));
                        startActivity(intent);
                    }

                });

                dialog.show();

                return false;
            }
        });
        Preference rateAppPref = findPreference(getString(R.string.preferences_rate_key));
        rateAppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String pckgName = getApplicationContext().getPackageName();
                try {
                    intent.setData(Uri.parse("market://details?id=" + pckgName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse(getString(R.string.playstore_url)+"?id="+pckgName));
                    startActivity(intent);
                }

                return false;
            }
        });

        Preference sendFeedbackPref = findPreference(getString(R.string.preferences_feedback_key));
        sendFeedbackPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {

                        //use ACTION_VIEW + mailto: so that only email apps (not all apps) are shown
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Fills in the encoded recipient and a fixed encoded subject; no body is
                        // set.
                        intent.setData(Uri.parse("mailto:"
                                + Uri.encode("support@example.com")
                                + "?subject="
                                + Uri.encode("Feedback " + " " + "Fingerprint Lock Screen")
                        ));
                        startActivity(intent);
                        return false;
                    }
                });


        Preference playStorePref = findPreference(getString(R.string.preferences_more_apps_key));
        playStorePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Shows the currently loaded ad, then calls loadAd so that another one is
                // requested for the next tap.
                startAppAd.showAd();
                startAppAd.loadAd();
            return false;
            }
        });

    }

    /**
     * Starts the tutorial without finishing this screen, so it stays underneath the tutorial in
     * the back stack.
     */
    private void openFirstStep() {
        Intent in = new Intent(SettingsActivity.this, FirstStepActivity.class);
        startActivity(in);
    }

    /**
     * Empty and final: any result delivered here is dropped, and subclasses cannot override it.
     */
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session that onCreate started.
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onDestroy() {
        // Unregistering keeps later preference changes from starting or stopping the service, or
        // touching the keyguard, through a destroyed activity.
        getSharedPreferences("gogonea", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        // Cleared only while it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    public void onBackPressed() {
        // The ad library sees the back press first; the activity then handles it as usual and
        // finishes.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * The key is ignored: any change, including a PIN edit, reapplies the lock-enabled state.
     * onCreate also calls this with a null key to set the initial state.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        Intent intent = new Intent(this, LockscreenService.class);
        // start/stop the lockscreen service
        if (sharedPreferences.getBoolean(getString(R.string.preferences_lock_enabled_key), false)) {
            // disable default keyguard
            getKeyguardLock().disableKeyguard();
            // startService on a service that is already running delivers another start instead of
            // creating a second instance, so repeated changes do not stack services.
            startService(intent);
        }else{
                // re-enable default keyguard
                getKeyguardLock().reenableKeyguard();
                // stopService on a service that is not running has no effect. This case arises on
                // the startup call when the lock was never enabled.
                stopService(intent);
        }
        // pin editing stays enabled in both states
        findPreference(getString(R.string.preferences_lock_pin_change_key)).setEnabled(true);
    }

    // Dialog for entering new PIN
    public void showNewPinDialog(){
        // Second step of the PIN change, reached only after the current PIN was confirmed. It
        // accepts any four digits, saves them with a synchronous commit and shows a toast;
        // anything else shows a toast and opens this dialog again.
        LayoutInflater li = getLayoutInflater();
        final View dialogView = li.inflate(R.layout.prompt_new_pin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView txt1 = (TextView) dialogView.findViewById(R.id.textView1);
        txt1.setText("New Security Code (4 digits)");

        SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
        storedPin = prefs.getString(getString(R.string.preferences_lock_pin_value_key), "0000");

        final EditText pinInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        builder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String obtainedPin = pinInput.getText().toString();
                                // For example, "0042" is accepted, while "42", "12345" and "12a4"
                                // are rejected.
                                if (obtainedPin.length() == 4 && obtainedPin.matches("([0-9]{4})") ) {
                                    dialog.dismiss();
                                    Toast.makeText(SettingsActivity.this, "Security Code changed", Toast.LENGTH_SHORT).show();

                                    SharedPreferences preferences = SettingsActivity.this.getSharedPreferences("gogonea", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString(getString(R.string.preferences_lock_pin_value_key), obtainedPin);
                                    // This commit also fires onSharedPreferenceChanged, which
                                    // reapplies the lock state with the new PIN in place.
                                    edit.commit();

                                } else {
                                    Toast.makeText(SettingsActivity.this, "Invalid value! Try again", Toast.LENGTH_SHORT).show();
                                    pinInput.setText("");
                                    // Builds a fresh dialog instead of reusing this one, so the
                                    // retry starts with an empty field.
                                    showNewPinDialog();
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Lazily creates one KeyguardLock tagged "keyguard" and returns it on every later call.
     * reenableKeyguard only undoes a disable made through the same lock object, which is why the
     * lock is cached instead of created per call.
     */
    public KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null)
            keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
                    .newKeyguardLock("keyguard");
        return this.keyguardLock;
    }

}
