/*
 * Shows a row of round dots with left and right tap areas, marking which page of a set is
 * selected. setNumPage rebuilds one dot per page and clears the selection, and setCurrentPage
 * recolors only the old and new dots. The click handlers step the selection by one, wrapping when
 * looping is on, and report the new page to the listener. Fields marked for injection are filled
 * by PageControl_, and dotContainer is bound only in its onFinishInflate, so setNumPage and the
 * page methods need that step to have run first.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.widget_pagecontrol)
public class PageControl extends RelativeLayout {

    public interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    protected @ViewById(R.id.dot_container) LinearLayout dotContainer;
    protected @Bean DisplayUtils displayUtils;
    protected @ColorRes(R.color.green) int normalColor;
    protected @ColorRes(R.color.orange) int selectColor;

    /**
     * -1 means no dot is selected; any other value is a child index in dotContainer.
     */
    private int currentPage = -1;
    private boolean isLoop = false;
    private OnPageChangeListener onPageChangeListener;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setNumPage(int numPage) {

        dotContainer.removeAllViews();

        // A count of zero or less leaves the container empty.
        for (int i = 0; i < numPage; i++) {

            DotView dotView = new DotView(getContext());
            dotView.setColor(normalColor);

            // Both numbers go through DisplayUtils.getPxInPixel: the first gives each dot a square
            // size, and the second gives equal margins on its left and right.
            int size    = displayUtils.getPxInPixel(10);
            int margin  = displayUtils.getPxInPixel(5);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);

            dotContainer.addView(dotView, lp);
        }

        // The old index may point past the new dots, and all new dots start in the normal color,
        // so the selection is cleared instead of kept.
        currentPage = -1;
    }

    public int getNumPage() {
        return dotContainer.getChildCount();
    }

    /**
     * Precondition: currentPage is -1 or a valid dot index. getChildAt returns null past the end,
     * and setColor on that null throws. Passing the value already held does nothing.
     */
    public void setCurrentPage(int currentPage) {

        if (this.currentPage != currentPage) {

            if (this.currentPage >= 0) {
                DotView prev = (DotView) dotContainer.getChildAt(this.currentPage);
                prev.setColor(normalColor);
            }

            if (currentPage >= 0) {
                DotView next = (DotView) dotContainer.getChildAt(currentPage);
                next.setColor(selectColor);
            }

            this.currentPage = currentPage;
        }
    }

    @Click(R.id.left_view)
    protected void onClickLeft() {

        // From page 0, or from -1 (no selection), this is negative. With 3 pages and looping it
        // wraps to page 2; without looping the click is ignored and the listener is not called.
        int nextPage = currentPage - 1;

        if (nextPage < 0) {

            if (isLoop) {
                nextPage = dotContainer.getChildCount() - 1;
            } else {
                return;
            }
        }

        setCurrentPage(nextPage);

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(nextPage);
        }
    }

    @Click(R.id.right_view)
    protected void onClickRight() {

        // From -1 this gives 0, so the first right click selects the first page. With 3 pages at
        // page 2, a right click goes to page 0 when looping; with no pages there is none to go to.
        int nextPage = currentPage + 1;

        if (nextPage >= dotContainer.getChildCount()) {

            if (isLoop && dotContainer.getChildCount() > 0) {
                nextPage = 0;
            } else {
                return;
            }
        }

        setCurrentPage(nextPage);

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(nextPage);
        }
    }

    /**
     * Each dot is a circle centered in its view with a radius of half the view height, which fills
     * the square size set in setNumPage. setColor calls invalidate so the new color is drawn.
     */
    private class DotView extends View {

        private Paint paint = new Paint();

        public DotView(Context context) {
            super(context);
            paint.setAntiAlias(true);
        }

        public void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F, canvas.getHeight() / 2.0F, paint);
        }
    }
}
