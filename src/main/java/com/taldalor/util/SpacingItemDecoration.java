/*
 * Adds vertical gaps between RecyclerView items: every item gets the configured spacing below it,
 * and the first adapter position also gets 4 dp above it.
 */
package com.taldalor.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;

    public SpacingItemDecoration(int spacingInDp, Context context) {
        this.spacing = spacingInDp;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        outRect.bottom = dpToPx(spacing);

        if (position == 0) {
            outRect.top = dpToPx(4);
        }
    }

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline, e.g. 8 dp at 320 xdpi gives
     * 16 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
