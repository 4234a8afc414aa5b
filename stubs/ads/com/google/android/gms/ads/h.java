// Stand-in for the AdMob SDK (an ad service, not rebuilt): the interstitial, which is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    private String adUnitId;
    private a_2 listener;

    public h(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String a() {
        return adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        c_2.answerNoFill(() -> listener);
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
