/*
 * Carousel header for the ad list: campaign pages sit in a looping pager with left and right
 * buttons, a page indicator and an automatic advance every 3000 ms. setCampaignData copies the
 * list, repeats a two-item list as four pages, wires the adapter and click listener into the
 * pager, and starts auto-scroll unless there is only one page. The page callbacks cancel the
 * pending advance whenever a page moves and re-arm it on every scroll-state change. That is how
 * auto-advance keeps looping, and how it resumes 3000 ms after the user's last interaction. The
 * indicator always shows the original campaign count.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.view.LoopViewPager;
import jp.lorvavo.arouse.resta.android.view.ScrollInterceptLoopViewPager;
import jp.lorvavo.arouse.resta.android.widget.PageControl;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 広告一覧のヘッダー情報を表示するためのViewのクラス
 */
@EViewGroup(R.layout.fragment_ad_list_header)
public class AdListHeaderView extends RelativeLayout implements LoopViewPager.OnPageChangeListener {

    /** オートスクロールの間隔時間 */
    private static final long SCROLL_INTERVAL = 3000L;

    /** ヘッダー領域に表示するキャンペーン広告の {@link List} */
    private List<Object> dataList;
    /** ヘッダーの adapter が生成された時の field */
    @Bean
    protected AdListHeaderAdapter headerAdapter;
    /** オートスクロールの為のRunnableオブジェクト */
    private Runnable autoScrollRunnable;
    /** キャンペーンが二つの場合データをもう一度表示する */
    private boolean hasAddData;

    /** 左ボタン */
    @ViewById(R.id.left_button)
    protected Button leftButton;
    /** 右ボタン */
    @ViewById(R.id.right_button)
    protected Button rightButton;
    /** ページコントロール */
    @ViewById(R.id.page_control)
    protected PageControl pageControl;
    /** ViewPager */
    @ViewById(R.id.campaign_view_pager)
    protected ScrollInterceptLoopViewPager viewPager;

    public AdListHeaderView(Context context) {
        super(context);
    }

    /**
     * キャンペーン広告のデータをセットする。
     * @param campaignDataList キャンペーン広告の {@link List}
     * @param headerViewListener ヘッダーViewのボタンのコールバック {@link AdListHeaderAdapter.OnClickHeaderViewListener}
     */
    public void setCampaignData(List campaignDataList, final AdListHeaderAdapter.OnClickHeaderViewListener headerViewListener) {
        // Runnableを一旦止める
        stopAutoScroll();
        // The caller's list is copied, so adding the duplicated pages below never changes it. The
        // adapter keeps this copy as its data.
        dataList = new ArrayList<>();
        dataList.addAll(campaignDataList);
        hasAddData = false;
        // With an empty list nothing is rewired, and auto-scroll stays stopped because it was
        // cancelled just above.
        if (dataList != null && dataList.size() != 0) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // One advance step wraps to the first page after the last one. For example,
                    // with 4 pages, current 3 gives 4, which becomes 0.
                    int nextItem = viewPager.getCurrentItem() + 1;
                    if (nextItem >= dataList.size()) {
                        nextItem = 0;
                    }
                    viewPager.setCurrentItem(nextItem, true);
                }
            };

            // The size is taken before duplication, so the indicator shows the real campaign
            // count. Two campaigns give 2 dots even though there are 4 pages.
            int pageSize = campaignDataList.size();

            // キャンペーンが二つの場合データをもう一度表示する
            if (campaignDataList.size() == 2) {
                hasAddData = true;
                // Two campaigns [A, B] become [A, B, A, B]. Inserting at indices 2 and 3 appends
                // the two items in their original order.
                dataList.add(2, campaignDataList.get(0));
                dataList.add(3, campaignDataList.get(1));
            }
            headerAdapter.setCampaignList(dataList);
            headerAdapter.setHeaderViewListener(headerViewListener);
            viewPager.setAdapter(headerAdapter);
            viewPager.setOnPageChangeListener(this);
            // ページをスクロールさせないように
            viewPager.setScrollEnabled(false);
            // The indicator starts on page 0 with one dot per original campaign. onPageSelected
            // maps duplicated pages back onto these dots.
            pageControl.setNumPage(pageSize);
            pageControl.setCurrentPage(0);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            // キャンペーンが１つの場合、スクロールボタンも消す
            if (dataList.size() == 1) {
                rightButton.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                // ページをスクロールさせる
                viewPager.setScrollEnabled(true);
            } else {
                startAutoScroll();
            }
        }
    }

    /**
     * 親のRecyclerViewをセットする
     * @param parentRecyclerView 親のRecyclerView {@link RecyclerView}
     */
    public void setParentRecyclerView(RecyclerView parentRecyclerView) {
        // This is a no-op until the views have been bound, because the pager field is still null
        // before then.
        if (viewPager != null) {
            viewPager.setRecyclerView(parentRecyclerView);
        }
    }

    /**
     * オートスクロールStart
     */
    public void startAutoScroll() {
        // Any pending advance is cancelled before posting, so repeated calls never queue more than
        // one advance.
        stopAutoScroll();
        // The runnable moves one page and does not repost itself. The next advance depends on
        // onPageScrollStateChanged calling this method again.
        viewPager.postDelayed(autoScrollRunnable, SCROLL_INTERVAL);
    }

    /**
     *  オートスクロールStop
     */
    public void stopAutoScroll() {
        viewPager.removeCallbacks(autoScrollRunnable);
    }

    /**
     * 右ボタンタップイベント
     */
    @Click(R.id.right_button)
    protected void onClickRightButton() {
        int currentPage = viewPager.getCurrentItem();
        int pageIndex = currentPage + 1;
        // Moving right from the last page wraps to page 0.
        if (pageIndex >= dataList.size()) pageIndex = 0;
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * 左ボタンタップイベント
     */
    @Click(R.id.left_button)
    protected void onClickLeftButton() {
        int currentPage = viewPager.getCurrentItem();
        int pageIndex = currentPage - 1;
        // Moving left from page 0 gives -1, which wraps to the last page at size - 1.
        if (pageIndex < 0) pageIndex = dataList.size() - 1;
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * This fires during any page movement, including the auto-advance itself. The pending timer is
     * therefore cancelled until the scroll state changes again.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // オートスクロール一旦止める
        stopAutoScroll();
    }

    @Override
    public void onPageSelected(int position) {
        if (hasAddData) {
            // Duplicated pages fold back onto two dots: positions 0, 1, 2, 3 map to dots 0, 1, 0,
            // 1.
            pageControl.setCurrentPage(position % 2);
        } else {
            pageControl.setCurrentPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The timer is re-armed on every state change, including settling to idle, which is what
        // keeps the automatic loop running.
        startAutoScroll();
    }

}
