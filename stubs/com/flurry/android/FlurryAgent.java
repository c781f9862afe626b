package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK: there is no analytics server, so sessions are not reported.
 */
public class FlurryAgent {

    /**
     * Ignores the key, unlike Flurry's init, which starts the agent.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
