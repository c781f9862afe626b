package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

/**
 * Stand-in for the ad SDK's ad: there is no ad server, so there is never an ad to show, and the
 * splash hides at once.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
                                  AdPreferences preferences, SplashHideListener listener) {
        // Called before showSplash returns, whereas the SDK calls it only once its splash closes.
        listener.splashHidden();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    public void showAd() {
    }

    public void loadAd() {
    }
}
