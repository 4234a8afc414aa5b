// Stand-in for the StartApp SDK (an ad service, not rebuilt): its start-up, which has nothing to start here.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {

    /**
     * Does nothing, unlike StartApp's init.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
