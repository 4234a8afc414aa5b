/*
 * Each getter looks up one string resource through the context passed to it. The constructor keeps
 * nothing, so the handler holds no state and any context that has the library's resources will do.
 */
package com.weldanix.clientlib.nativee;

import android.content.Context;

import com.weldanix.clientlib.R;

/**
 * The ad library's settings, shipped with the app as string resources.
 */
public class NativeHandler {

    public NativeHandler(Context context) {
    }

    public String getStartAppId(Context context) {
        return context.getString(R.string.startapp_id);
    }

    public String getNativeKey(Context context) {
        return context.getString(R.string.native_key);
    }

    public String getDeveloperName(Context context) {
        return context.getString(R.string.developer_name);
    }

    /**
     * Where fetchAdConfig POSTs for the ad config.
     */
    public String getConfigUrl(Context context) {
        return context.getString(R.string.config_url);
    }
}
