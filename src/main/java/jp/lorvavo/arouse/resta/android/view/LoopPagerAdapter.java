package jp.lorvavo.arouse.resta.android.view;

import android.support.v4.view.PagerAdapter;

/**
 * {@link LoopViewPager} 用のアダプターの基底クラス
 * <p/>
 * Subclasses work in real positions (0 to getCount() - 1), as with any PagerAdapter; the pager
 * maps its endless positions onto them. Because a page may be built again for a later lap,
 * instantiateItem should make a new page each time.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
}
