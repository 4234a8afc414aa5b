// Stand-in for the AdMob SDK (an ad service, not rebuilt): the ad listener, under the name the app calls.
package com.google.android.gms.ads;

/**
 * a(int): the ad failed to load; a(): it loaded; b(): it was closed.
 */
public abstract class a_2 {

    public void a(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }
}
