// Stand-in for the AdMob SDK (an ad service, not rebuilt): banner sizes, e medium rectangle, g smart banner.
package com.google.android.gms.ads;

public class d_2 {

    public static final d_2 e = new d_2();
    public static final d_2 g = new d_2();
}
