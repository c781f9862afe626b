package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's start: there is no ad server here, so there is nothing to set up.
 */
public class StartAppSDK {

    /**
     * appId is ignored; the SDK's init registers it.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
