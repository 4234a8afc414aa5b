// Stand-in for the StartApp SDK (an ad service, not rebuilt): the splash settings.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    private int customScreen;

    /**
     * Ignores the theme, unlike StartApp, which keeps it.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setCustomScreen(int layoutId) {
        customScreen = layoutId;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }

    public enum Theme {USER_DEFINED}
}
