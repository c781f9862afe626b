package com.startapp.android.publish.splash;

/**
 * Stand-in for the ad SDK's splash settings. The stand-in splash hides at once and shows nothing,
 * so the settings are taken and not kept.
 */
public class SplashConfig {

    public enum Theme { GLOOMY }

    public enum Orientation { PORTRAIT }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
