/*
 * Divider decoration for the store list. getItemOffsets reserves a gap below each row that is not
 * last, and onDraw paints that gap in dividerColor. Both methods use isLastRow, so the space and
 * the line always match.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.ColorRes;

/**
 * 店舗セルの区切り線。A 1dp line is drawn under every row except the last one (the footer).
 */
@EBean
public class StampCardStoreListDecoration extends RecyclerView.ItemDecoration {

    @RootContext protected Context context;
    @Bean protected DisplayUtils displayUtils;
    @ColorRes(R.color.divider) protected int dividerColor;

    /**
     * A single Paint is reused for every draw call; only its colour is set each time.
     */
    private final Paint paint = new Paint();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLastRow(view, parent)) {
            // Only the bottom inset is set; rows that count as last keep the zero rect the
            // RecyclerView passes in.
            outRect.set(0, 0, 0, displayUtils.getPxInPixel(1));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(dividerColor);
        int height = displayUtils.getPxInPixel(1);
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (!isLastRow(child, parent)) {
                // The rectangle spans the parent's inner width between its paddings, from the
                // child's bottom edge down by height pixels, inside the gap reserved above.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            }
        }
    }

    private boolean isLastRow(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A row counts as last when there is no adapter, when it has no adapter position
        // (NO_POSITION), or when its position is at least count − 1. With 5 items, positions 0–3
        // get a divider and 4 does not.
        return parent.getAdapter() == null || position == RecyclerView.NO_POSITION || position >= parent.getAdapter().getItemCount() - 1;
    }
}
