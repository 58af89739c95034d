/*
 * Spaces a grid evenly by giving every item the same half-gap on all four sides.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given space, in dp, between a grid's items: half of it on each side of every item.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpace;

    public GridSpacingDecoration(Context context, float dp) {
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // For example, 8 dp at density 2 gives 16 px, so each side gets 8 px. Adjacent items end
        // up 16 px apart, and the outer edges 8 px from the list. Rounding applies: 3 dp at
        // density 1.5 is 4.5 px, and each half rounds to 2.
        halfSpace = Math.round(space / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
