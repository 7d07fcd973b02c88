/*
 * ViewPager subclass meant to sit inside a RecyclerView. Once a page swipe moves past a small
 * offset, it asks the RecyclerView not to intercept touches, and it hands interception back when
 * the finger lifts. setRecyclerView must be called for this to work. scrollEnabled starts false,
 * so the pager ignores touches until setScrollEnabled(true) is called.
 */
package jp.lorvavo.arouse.resta.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * スクロール終端、開始部分で次へ、前へのスクロールを行うViewPagerのRecyclerView上での不具合に対応するクラス
 */
public class ScrollInterceptLoopViewPager extends LoopViewPager
{
    private RecyclerView recyclerView;
    private boolean scrollEnabled;

    public ScrollInterceptLoopViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The pager handles touches only while scrollEnabled is true.
        return scrollEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Lifting the finger gives touch interception back to the RecyclerView, undoing the
        // request made in onPageScrolled.
        if (event.getAction() == MotionEvent.ACTION_UP && recyclerView != null)
            recyclerView.requestDisallowInterceptTouchEvent(false);

        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Any offset above 0.01 of a page, such as 0.3 mid-swipe, stops the RecyclerView from
        // taking over the gesture while the page moves.
        if ((0.01f < positionOffset || 0.99f < positionOffset) && recyclerView != null)
            recyclerView.requestDisallowInterceptTouchEvent(true);

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setScrollEnabled(boolean enabled)
    {
        this.scrollEnabled = enabled;
    }

    public boolean isScrollEnabled()
    {
        return scrollEnabled;
    }
}
