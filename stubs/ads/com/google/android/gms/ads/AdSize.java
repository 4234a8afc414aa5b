// Stand-in for the AdMob SDK (an ad service, not rebuilt): the banner sizes the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Carries no width or height, unlike AdMob's AdSize.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
