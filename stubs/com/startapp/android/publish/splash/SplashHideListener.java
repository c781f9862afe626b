package com.startapp.android.publish.splash;

/**
 * Stand-in for the ad SDK's splash callback, called when the splash screen goes away.
 */
public interface SplashHideListener {

    void splashHidden();
}
