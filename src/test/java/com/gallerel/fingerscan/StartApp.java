/*
 * Finds the package's launcher activity the way the launcher does and builds it through its whole
 * start-up in Robolectric. It then prints the application class, the screen's class and title, its
 * preference tree, and what it opened next. There are no assertions, so the run stops only when
 * something throws.
 */
package com.gallerel.fingerscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, in Robolectric, and prints what it shows. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the manifest's launcher intent, or null when there is
        // none; with null, the next line throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException when the launcher component isn't an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed so that the activity's getIntent() returns it, as when the
        // launcher starts the app.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        // The cast throws ClassCastException unless the launcher screen is a PreferenceActivity.
        print(((PreferenceActivity) activity).getPreferenceScreen(), "  ");
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    private static void print(PreferenceGroup group, String indent) {
        // Prints depth first, adding two spaces per level; a group's title comes before its
        // children.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            System.out.println(indent + group.getPreference(i).getTitle());
            if (group.getPreference(i) instanceof PreferenceGroup) {
                print((PreferenceGroup) group.getPreference(i), indent + "  ");
            }
        }
    }
}
