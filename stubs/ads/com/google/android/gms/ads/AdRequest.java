// Stand-in for the AdMob SDK (an ad service, not rebuilt): the ad request and its builder.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {

    /**
     * No ad is ever served here: every load answers "failed to load" (no fill) to the listener set
     * by then, later, on the main thread.
     */
    static void answerNoFill(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(3);
            }
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
