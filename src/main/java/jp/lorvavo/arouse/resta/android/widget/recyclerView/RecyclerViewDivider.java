/*
 * Reserves a strip below every row and paints it in the divider colour. getItemOffsets leaves the
 * gap and onDraw fills it, both with the same height, so each line exactly covers its gap.
 */
package jp.lorvavo.arouse.resta.android.widget.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jp.lorvavo.arouse.resta.android.R;

/**
 * 各行の下に1dpの区切り線を引くItemDecoration
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public RecyclerViewDivider(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        // Roughly one dp in pixels: the density is rounded, but the height is never below 1. At
        // density 0.75 this gives 1, and at 2.625 it gives 3.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Lines span the list's width inside its side padding, the same for every row.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line sits in the offset left below the row, and follows it while it animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
