package jp.lorvavo.arouse.resta.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 端から端へ途切れずにスクロールし続けるViewPager
 * <p/>
 * The adapter's pages are repeated over many laps and the pager starts in the middle one. Callers
 * see only real adapter positions: getCurrentItem, setCurrentItem and the listener positions all
 * run from 0 to count - 1. setCurrentItem moves the shortest way, so going from the last page to
 * the first scrolls forward. Pages loop only when there are at least three, so that no page is
 * needed twice at the same time; with fewer it is a plain ViewPager.
 */
public class LoopViewPager extends ViewPager {

    /** 繰り返す周回数 */
    private static final int LOOP_COUNT = 1000;
    /** ループさせる最小ページ数 */
    private static final int MIN_LOOP_PAGES = 3;

    private LoopAdapterWrapper wrapper;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrapper = adapter == null ? null : new LoopAdapterWrapper(adapter);
        super.setAdapter(wrapper);
        // Starts at the first page of the middle lap, so both directions have room.
        if (wrapper != null && wrapper.isLoop()) {
            super.setCurrentItem(wrapper.getRealCount() * (LOOP_COUNT / 2), false);
        }
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toInnerPosition(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toInnerPosition(item), smoothScroll);
    }

    @Override
    @Deprecated
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (listener == null) {
            super.setOnPageChangeListener(null);
            return;
        }
        // Positions are handed on as real positions.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private int toRealPosition(int position) {
        if (wrapper == null || !wrapper.isLoop()) {
            return position;
        }
        return position % wrapper.getRealCount();
    }

    /**
     * The position in the current lap's neighbourhood that shows the given real page, reached by
     * the shortest way. An item beyond the count is taken modulo the count.
     */
    private int toInnerPosition(int item) {
        if (wrapper == null || !wrapper.isLoop()) {
            return item;
        }
        int count = wrapper.getRealCount();
        int current = super.getCurrentItem();
        int delta = ((item - current) % count + count) % count;
        if (delta > count / 2) {
            delta -= count;
        }
        int target = current + delta;
        // Back to the middle lap when the user has swiped to either end of the laps.
        if (target < 0 || target >= wrapper.getCount()) {
            target = count * (LOOP_COUNT / 2) + ((item % count) + count) % count;
        }
        return target;
    }


    /**
     * Repeats the real adapter's pages LOOP_COUNT times.
     * <p/>
     * On a jump (setAdapter, setCurrentItem far away) ViewPager builds the new pages before it
     * destroys the old ones, so one real page can briefly stand at two positions. A fragment
     * adapter then hands out the same fragment twice; it is destroyed only when its last position
     * goes, otherwise the new page would lose it.
     */
    private static class LoopAdapterWrapper extends PagerAdapter {

        private final PagerAdapter adapter;
        /** 生成中のページごとの使用数 */
        private final Map<Object, Integer> useCounts = new IdentityHashMap<>();

        LoopAdapterWrapper(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        int getRealCount() {
            return adapter.getCount();
        }

        boolean isLoop() {
            return getRealCount() >= MIN_LOOP_PAGES;
        }

        private int toReal(int position) {
            return isLoop() ? position % getRealCount() : position;
        }

        @Override
        public int getCount() {
            return isLoop() ? getRealCount() * LOOP_COUNT : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = adapter.instantiateItem(container, toReal(position));
            Integer count = useCounts.get(object);
            useCounts.put(object, count == null ? 1 : count + 1);
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Integer count = useCounts.remove(object);
            if (count != null && count > 1) {
                useCounts.put(object, count - 1);
                return;
            }
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(toReal(position));
        }
    }
}
