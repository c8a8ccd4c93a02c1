package com.lanvalor.sdk.mantis;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds the same spacing, in pixels, on every side of each carousel card.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int offsetPx;

    public SpacingDecoration(int offsetPx) {
        this.offsetPx = offsetPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(offsetPx, offsetPx, offsetPx, offsetPx);
    }
}
