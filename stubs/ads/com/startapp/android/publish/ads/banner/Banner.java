// Stand-in for the StartApp SDK (an ad service, not rebuilt): a banner, shown as a plain placeholder.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setText("Ad banner");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFE082);
        setMinHeight(50);
    }
}
