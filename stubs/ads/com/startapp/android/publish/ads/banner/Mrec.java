// Stand-in for the StartApp SDK (an ad service, not rebuilt): a medium rectangle, shown as a plain placeholder.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class Mrec extends TextView {

    public Mrec(Context context) {
        super(context);
        setText("Ad rectangle");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFCC80);
        setMinWidth(300);
        setMinHeight(250);
    }
}
