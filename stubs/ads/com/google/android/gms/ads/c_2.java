// Stand-in for the AdMob SDK (an ad service, not rebuilt): the ad request and its builder.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class c_2 {

    /**
     * No ad is ever served here: every load answers "failed to load" (no fill) to the listener set
     * by then, later, on the main thread.
     */
    static void answerNoFill(Supplier<com.google.android.gms.ads.a_2> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().a(3);
            }
        });
    }

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
