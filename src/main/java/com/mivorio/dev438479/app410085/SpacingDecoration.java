/*
 * Gives every grid cell the same padding on all four sides, converted once from dp to pixels at
 * construction.
 */
package com.mivorio.dev438479.app410085;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spacing between a grid's cells: half of it on each side of every cell.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingDecoration(Context context, float dp) {
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Each cell takes half the spacing, so two neighbours together leave the full gap. For
        // example, 8dp at density 2 is 16px, or 8px per side. An odd count rounds up: 5px gives 3
        // per side.
        halfSpacing = Math.round(spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Outer edges also get half, so the grid's border is half the gap between cells.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
