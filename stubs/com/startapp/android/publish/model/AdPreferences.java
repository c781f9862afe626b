package com.startapp.android.publish.model;

/**
 * Stand-in for the ad SDK's ad request options; no ad is requested, so it holds none.
 */
public class AdPreferences {
}
