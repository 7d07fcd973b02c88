/*
 * Builds a two-tab point screen: a row of tab items created in code sits over one container that
 * holds both tab pages as child fragments. Only the page at index selectedTab is visible.
 * onAfterViews builds the tab items, adds the pages on the first run with every page but the
 * selected one hidden, and then highlights the selected tab. A tap goes to selectTab, which swaps
 * the visible page by tag and updates selectedTab and the highlight. selectedTab is the state all
 * three methods share.
 */
package jp.lorvavo.arouse.resta.android.fragment.point;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.list.AdListFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.use.UsePointFragment_;
import jp.lorvavo.arouse.resta.android.widget.HasDividerTabItem;
import jp.lorvavo.arouse.resta.android.widget.HasDividerTabItem_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * ポイント画面. Hosts the ad list (tab 0) and the point exchange (tab 1) as child fragments; the
 * children open their screens through this fragment's manager.
 */
@EFragment(R.layout.fragment_point)
public class PointFragment extends Fragment {

    /**
     * Index i here matches TAB_TAGS[i] and pages[i] in onAfterViews, and the loops take their
     * length from this array. A new title therefore needs a tag and a page at the same index.
     */
    private static final String[] TAB_TITLES = {"ポイントを貯める", "ポイントを使う"};

    /**
     * The tags let findFragmentByTag find the pages again after the view is re-created. selectTab
     * also looks them up with selectedTab as the index.
     */
    private static final String[] TAB_TAGS = {"ad_list", "use_point"};

    /**
     * 表示中のタブ (0: 広告一覧, 1: ポイント交換)
     */
    @FragmentArg
    protected int selectedTab;

    @ViewById(R.id.tab_layout)
    protected LinearLayout tabLayout;

    /**
     * Holds the tab items of the current view only. onAfterViews clears it first because it runs
     * again for each new view, and stale items would break the match between list index and tab
     * index.
     */
    private final List<HasDividerTabItem> tabItems = new ArrayList<>();

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        setTitle("ポイント");

        tabItems.clear();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Copied into a final local so the anonymous listener can capture the tab's own index.
            final int index = i;
            HasDividerTabItem tabItem = HasDividerTabItem_.build(getContext());
            tabItem.setTabTitle(TAB_TITLES[i]);
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row, so each of the
            // two tabs takes half.
            tabLayout.addView(tabItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F));
            tabItems.add(tabItem);
        }

        // The pages are added once. When this view is re-created, the child manager puts their
        // views back, hidden or shown as they were.
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only the first tag is checked. Both pages are added in one transaction, so finding one
        // means both are there.
        if (fragmentManager.findFragmentByTag(TAB_TAGS[0]) == null) {
            android.support.v4.app.Fragment[] pages = {AdListFragment_.builder().build(), UsePointFragment_.builder().build()};
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                transaction.add(R.id.point_container, pages[i], TAB_TAGS[i]);
                // selectedTab is expected to be 0 or 1, since selectTab also uses it to index
                // TAB_TAGS. For example, with selectedTab 1, page 0 is added hidden and page 1 is
                // shown.
                if (i != selectedTab) transaction.hide(pages[i]);
            }
            transaction.commit();
        }
        updateTabItems();
    }

    private void selectTab(int index) {
        // Tapping the tab that is already shown does nothing, so no hide and show of the same page
        // is committed.
        if (index == selectedTab) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .hide(fragmentManager.findFragmentByTag(TAB_TAGS[selectedTab]))
                .show(fragmentManager.findFragmentByTag(TAB_TAGS[index]))
                .commit();
        // Updated only after the transaction is built, because the hide step needs the old index.
        selectedTab = index;
        updateTabItems();
    }

    /**
     * Runs after the tabs are built and after every change of selectedTab.
     */
    private void updateTabItems() {
        // The title takes the tab_item colour of the selected state.
        for (int i = 0; i < tabItems.size(); i++) {
            tabItems.get(i).setSelected(i == selectedTab);
        }
    }
}
