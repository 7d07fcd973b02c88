package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.GetStampEvent;
import jp.lorvavo.arouse.resta.android.event.UseCouponEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.StampCardCouponListFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.StampCardStoreListFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.StampCardFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.StampCardFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.widget.HasDividerTabItem;
import jp.lorvavo.arouse.resta.android.widget.HasDividerTabItem_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * スタンプカード詳細。The reply of /card/detail/%s is kept in this fragment's "jsonData" argument,
 * which the three child pages read through getParentFragment(). The children live in the child
 * fragment manager and are made anew after every fetch, because they read the JSON only when
 * their views are made. isPush means the same as in WebViewFragment.
 */
@EFragment(R.layout.fragment_stamp_card_detail)
public class StampCardDetailFragment extends Fragment {

    private enum Dialog {
        PROGRESS,
        GET_CARD_DATA,
    }

    /**
     * The child pages in tab order. The names are their fragment tags.
     */
    private enum Tab {
        STAMP_CARD("スタンプカード"),
        COUPON_LIST("クーポン"),
        STORE_LIST("店舗一覧");

        private final String title;

        Tab(String title) {
            this.title = title;
        }
    }

    @FragmentArg
    protected String cardID;
    @FragmentArg
    protected boolean isPush = true;

    @ViewById(R.id.tab_layout)
    protected LinearLayout tabLayout;

    @Bean
    protected APIClient apiClient;

    private int selectedTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        if (isPush) {
            // プッシュ表示の場合
            showBackButton();
            hideRightToolbarButton();
        } else {
            // モーダル表示の場合
            hideBackButton();
            setRightToolbarButton(R.drawable.close);
        }

        for (final Tab tab : Tab.values()) {
            HasDividerTabItem tabItem = HasDividerTabItem_.build(getContext());
            tabItem.setTabTitle(tab.title);
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.ordinal());
                }
            });
            tabLayout.addView(tabItem, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabItems();

        // The children survive a recreated view in the child fragment manager; only the title is
        // set again.
        String json = getArguments().getString("jsonData");
        if (!TextUtils.isEmpty(json)) {
            setCardTitle(new Gson().fromJson(json, Map.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(getArguments().getString("jsonData"))) {
            getData();
        }
    }

    @Subscribe
    public void onReceiveGetStampEvent(GetStampEvent event) {
        refresh();
    }

    @Subscribe
    public void onReceiveUseCouponEvent(UseCouponEvent event) {
        refresh();
    }

    /**
     * Fetches now while visible; otherwise drops the stored reply so the next onResume fetches.
     */
    private void refresh() {
        if (isResumed()) {
            getData();
        } else {
            getArguments().remove("jsonData");
        }
    }

    private void getData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(String.format(APIDefine.CARD_DETAIL, cardID), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // Children cannot be added once the state is saved. The reply is then dropped and
                // the next onResume fetches again.
                if (!isResumed()) {
                    return;
                }
                getArguments().putString("jsonData", new Gson().toJson(data));
                setCardTitle(data);
                showPages();
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(StampCardDetailFragment.this, Dialog.GET_CARD_DATA.name());
            }
        });
    }

    private void setCardTitle(Map data) {
        Map cardData = (Map) data.get("card");
        setTitle((String) cardData.get("name"));
    }

    /**
     * Replaces the three child pages with new ones that read the stored JSON, then runs the
     * stamp-get check on the stamp card page. That page is shown, because the stamp animation
     * needs its laid-out header.
     */
    private void showPages() {
        selectedTab = Tab.STAMP_CARD.ordinal();
        updateTabItems();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Tab tab : Tab.values()) {
            android.support.v4.app.Fragment old = fragmentManager.findFragmentByTag(tab.name());
            if (old != null) {
                transaction.remove(old);
            }
        }
        StampCardFragment stampCardFragment = StampCardFragment_.builder().build();
        android.support.v4.app.Fragment[] pages = {
                stampCardFragment,
                StampCardCouponListFragment_.builder().build(),
                StampCardStoreListFragment_.builder().build(),
        };
        for (Tab tab : Tab.values()) {
            transaction.add(R.id.detail_container, pages[tab.ordinal()], tab.name());
            if (tab.ordinal() != selectedTab) {
                transaction.hide(pages[tab.ordinal()]);
            }
        }
        transaction.commit();
        // DialogFragment.show does nothing unless the host is resumed, so the page is brought up
        // to this fragment's state before checkGet shows the first dialog.
        fragmentManager.executePendingTransactions();
        stampCardFragment.checkGet();
    }

    private void selectTab(int index) {
        selectedTab = index;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Tab tab : Tab.values()) {
            android.support.v4.app.Fragment page = fragmentManager.findFragmentByTag(tab.name());
            if (page == null) {
                continue;
            }
            if (tab.ordinal() == selectedTab) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        transaction.commit();
        updateTabItems();
    }

    private void updateTabItems() {
        for (int i = 0; i < tabLayout.getChildCount(); ++i) {
            tabLayout.getChildAt(i).setSelected(i == selectedTab);
        }
    }

    @Override
    public void onBackPressed() {
        if (isPush) {
            super.onBackPressed();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Shown only for a modal screen (isPush false), so it closes the activity.
     */
    @Override
    protected void onClickToolbarRightButton() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        String tag = data.getStringExtra("tag");
        if (TextUtils.equals(Dialog.GET_CARD_DATA.name(), tag) && data.getBooleanExtra("retry", false)) {
            getData();
        }
    }
}
