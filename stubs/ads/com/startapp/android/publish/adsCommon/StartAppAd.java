// Stand-in for the StartApp SDK (an ad service, not rebuilt): its splash and interstitial.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    /**
     * Shows the custom splash screen over the activity for two seconds.
     */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(config.getCustomScreen());
        splash.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (splash.isShowing()) {
                splash.dismiss();
            }
        }, 2000);
    }

    /**
     * Does nothing here, whereas StartApp turns its splash off.
     */
    public static void disableSplash() {
    }

    /**
     * An interstitial here is a short notice in place of the ad.
     */
    public static void showAd(Context context) {
        Toast.makeText(context, "Advertisement", Toast.LENGTH_SHORT).show();
    }
}
