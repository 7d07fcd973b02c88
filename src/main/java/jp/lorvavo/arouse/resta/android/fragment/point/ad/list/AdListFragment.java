/*
 * Shows the reward ad list with its campaign header, loading both from one POST to the reward list
 * endpoint. The response is kept in responseData so that later resumes and events reuse it instead
 * of fetching again. Rewards are stored in rewardManager, which also holds the filter, and
 * updateFilteringReward refills the adapter from it whenever data or the filter changes. Taps open
 * a browser, push another fragment into the parent's main_container, or run a further POST whose
 * target is parked in a field so an error dialog's retry can repeat it. Each request shows a
 * progress dialog and, on failure, an error dialog whose request code comes back through
 * onActivityResult.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.UpdateRewardDataEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateRewardFilterEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.RewardFilterDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.campaign.AdCampaignFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.campaign.AdCampaignFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.detail.AdDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header.AdListHeaderAdapter;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.single.AdSingleFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.single.AdSingleFragment_;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment_;
import jp.lorvavo.arouse.resta.android.util.RewardManager;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.WrapTextView;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewDivider;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_ad_list)
public class AdListFragment extends Fragment {

    /**
     * Each constant's name is the tag of the dialog it shows, and its code is the request code of
     * the error dialog, so onActivityResult can tell which request to retry.
     */
    private enum Dialog {
        PROGRESS(1),
        CAMPAIGN(2),
        REWARD_REDIRECT(3),
        GET_DATA(4);

        private int code;

        Dialog(int c) {
            code = c;
        }

        /**
         * Linear search over the constants; a code no constant has, e.g. 5, gives null, which
         * onActivityResult then ignores.
         */
        public static Dialog codeOf(int code) {
            for (Dialog dialog : Dialog.values()) {
                if (dialog.code == code) return dialog;
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @Bean
    protected APIClient apiClient;
    @Bean
    protected AdListAdapter adapter;
    @Bean
    protected RewardManager rewardManager;

    @ViewById(R.id.swipe_refresh)
    protected SwipeRefreshLayout swipeRefresh;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @ViewById(R.id.filtering_result_text_view)
    protected WrapTextView filteringResultTextView;
    @ViewById(R.id.reward_count_text_view)
    protected TextView rewardCountTextView;

    /**
     * Last successful reward list response; null means nothing has been loaded yet, which onResume
     * and onUpdateRewardDataEvent use to choose between a fetch and a redraw from this cache.
     */
    private Map responseData;

    /**
     * Target URL and header item of a pending "ad" campaign request, kept so a retry can run
     * getCampaignData again; both are cleared once it succeeds or the retry is declined.
     */
    private String campaignURL;
    private Map campaignData;

    /**
     * Path of the pending enter-button request, kept for the same retry and cleared when the retry
     * is declined.
     */
    private String rewardRedirectPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are also delivered while no view
        // exists (updateFilteringReward then waits for onResume).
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
        // Drops reward data held from an earlier view and gives the adapter empty lists, so the
        // list starts empty until getData's response arrives.
        rewardManager.clearInMemoryData();
        adapter.setRewardList(new ArrayList());
        adapter.setCampaignDataList(new ArrayList());
        adapter.setHeaderViewListener(new AdListHeaderAdapter.OnClickHeaderViewListener() {
            @Override
            public void onClick(Map data) {
                // A link starting with "http" is opened outside the app; any other value is
                // treated as an API path, appended to the fixed API host and routed by
                // checkCampaignType.
                String link = (String)data.get("link");
                if (link.startsWith("http")) {
                    // API以外 -> ブラウザ
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
                else {
                    // API
                    checkCampaignType("https://api.service.example".concat(link), data);
                }
            }
        });
        adapter.setOnClickAdListItemListener(new AdListAdapter.OnClickAdListItemListener() {
            @Override
            public void onClickItem(int pageIndex) {
                Fragment fragment = AdDetailFragment_.builder()
                        .pageIndex(pageIndex)
                        .build();
                // Replaces the parent fragment's container rather than this fragment's own view,
                // and adds a back stack entry so the back key returns to this list.
                FragmentTransaction ft = getParentFragment().getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                        .replace(R.id.main_container, fragment, fragment.getClass().getName())
                        .addToBackStack(fragment.getClass().getName());
                ft.commit();
            }

            @Override
            public void onClickEnterButton(String redirectPath) {
                rewardRedirectPath = redirectPath;
                getRewardRedirectData();
            }
        });
        adapter.setParentRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext()));
        recyclerView.setAdapter(adapter);
        // Pull to refresh refetches everything; getData turns the spinner off itself because the
        // progress dialog takes its place.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached response, this is the first display: the adapter is flagged as waiting
        // for its first data set and the fetch is delayed by 250 ms. Otherwise, on return from
        // another screen, the cached campaigns and the current filter are reapplied without a
        // request.
        if (responseData == null) {
            // 初回
            adapter.setFirstDataSet(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }, 250);
        }
        else {
            setCampaignData((List) responseData.get("campaigns"));
            updateFilteringReward();
        }
    }

    private void getData() {
        // The null check covers calls made while the view is destroyed, such as a retry or an
        // event arriving then.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(APIDefine.REWARD_LIST, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // キャンペーン設定 -> 枠設定 の順番
                responseData = data;
                setCampaignData((List) data.get("campaigns"));
                setRewardData((List) data.get("ads"));
                dismissDialog(Dialog.PROGRESS.name());
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                // Targeted at this fragment with the GET_DATA code so the dialog's result returns
                // through onActivityResult.
                APIErrorDialogFragment_.builder().error(errorResponseData).build().show(AdListFragment.this, Dialog.GET_DATA.getCode(), Dialog.GET_DATA.name());
            }
        });
    }

    private void setCampaignData(List campaignData) {
        adapter.setCampaignDataList(campaignData);
    }

    /**
     * Hands the raw ad list to rewardManager, clears the first-data flag set in onResume, then
     * redraws through the filter.
     */
    private void setRewardData(List data) {
        rewardManager.setRewardsData(data);
        adapter.setFirstDataSet(false);
        updateFilteringReward();
    }

    /**
     * A changed filter only redraws from rewardManager; no new request is made.
     */
    @Subscribe
    public void onReceiveUpdateRewardFilterEvent(UpdateRewardFilterEvent event) {
        updateFilteringReward();
    }

    private void updateFilteringReward() {
        // 他の画面の下で表示が無い間は、onResume で再表示する
        if (getView() == null) return;
        // Takes the filtered list and the condition text from rewardManager; the count shown is
        // the adapter's count after the new list is set, followed by a counter suffix.
        adapter.setRewardList(rewardManager.getRewards());
        filteringResultTextView.setText(rewardManager.getFilteringConditionString());
        rewardCountTextView.setText(String.valueOf(adapter.getListCount()).concat("件"));
    }

    /**
     * Routes by the "type" query parameter of the URL. "list" opens the campaign list screen with
     * the header's image and name plus the URL path and parameters, and "ad" fetches a single ad
     * first. Any other type, or a null result from queryParams, opens the URL in a web view.
     */
    private void checkCampaignType(String url, Map campaignData) {
        Map<String, String> queryParams = jp.lorvavo.arouse.resta.android.util.TextUtils.queryParams(url);
        if (queryParams != null) {
            if (jp.lorvavo.arouse.resta.android.util.TextUtils.equals("list", queryParams.get("type"))) {
                // campaign/list
                AdCampaignFragment fragment = AdCampaignFragment_.builder()
                        .adImageURLStr((String)campaignData.get("image"))
                        .pageTitle((String)campaignData.get("name"))
                        .apiPath(Uri.parse(url).getPath())
                        .queryParams((HashMap) queryParams)
                        .build();
                FragmentTransaction ft = getParentFragment().getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                        .replace(R.id.main_container, fragment, fragment.getClass().getName())
                        .addToBackStack(fragment.getClass().getName());
                ft.commit();
                return;
            }
            else if (jp.lorvavo.arouse.resta.android.util.TextUtils.equals("ad", queryParams.get("type"))) {
                // ad/single
                campaignURL = url;
                this.campaignData = campaignData;
                getCampaignData();
                return;
            }
        }
        // その他はWebView経由
        WebViewFragment fragment = WebViewFragment_.builder()
                .URLString(url)
                .build();
        FragmentTransaction ft = getParentFragment().getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                .replace(R.id.main_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * POSTs to the path of campaignURL with its query parameters, stores the returned "ad" map in
     * rewardManager, then opens the single-ad screen titled with the header item's name and image.
     */
    private void getCampaignData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(Uri.parse(campaignURL).getPath(),
                jp.lorvavo.arouse.resta.android.util.TextUtils.queryParams(campaignURL),
                new DataCallback() {
                    @Override
                    public void onSuccess(Map data) {
                        dismissDialog(Dialog.PROGRESS.name());
                        Map adData = (Map) data.get("ad");
                        rewardManager.setRewardData(adData);
                        // The fragment is built before the fields are cleared, because its title
                        // and image are read from campaignData.
                        AdSingleFragment fragment = AdSingleFragment_.builder()
                                .pageTitle((String) campaignData.get("name"))
                                .adImageUrlStr((String) campaignData.get("image"))
                                .build();
                        campaignURL = null;
                        campaignData = null;
                        FragmentTransaction ft = getParentFragment().getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                                .replace(R.id.main_container, fragment, fragment.getClass().getName())
                                .addToBackStack(fragment.getClass().getName());
                        ft.commit();
                    }

                    @Override
                    public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                        dismissDialog(Dialog.PROGRESS.name());
                        APIErrorDialogFragment_.builder().error(errorResponseData).build().show(AdListFragment.this, Dialog.CAMPAIGN.getCode(), Dialog.CAMPAIGN.name());
                    }
                });
    }

    /**
     * POSTs to the stored redirect path and opens the returned "link" in a browser.
     */
    private void getRewardRedirectData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(rewardRedirectPath, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // 画面を離れた後の応答では何もしない
                if (!isAdded()) return;
                dismissDialog(Dialog.PROGRESS.name());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)data.get("link")));
                startActivity(intent);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(errorResponseData).build().show(AdListFragment.this, Dialog.REWARD_REDIRECT.getCode(), Dialog.REWARD_REDIRECT.name());
            }
        });
    }

    @Click(R.id.filtering_layout)
    protected void onClickFilteringLayout() {
        RewardFilterDialogFragment_.builder().build().show(this);
    }

    @Subscribe
    public void onUpdateRewardDataEvent(UpdateRewardDataEvent event) {
        // Same choice as onResume: fetch if nothing is cached, otherwise redraw from the cache.
        if (responseData == null) getData();
        else {
            setCampaignData((List) responseData.get("campaigns"));
            updateFilteringReward();
        }
    }

    /**
     * Error dialogs report back here with their request code from the Dialog enum. An Intent whose
     * "retry" extra is true repeats the failed request from the stored fields. Any other result
     * clears those fields, except for GET_DATA, which stores none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes outside the enum map to null and are passed over.
        Dialog dialog = Dialog.codeOf(requestCode);

        if (dialog != null) {
            switch (dialog) {
                case CAMPAIGN:
                    if (data != null && data.getBooleanExtra("retry", false)) getCampaignData();
                    else {
                        campaignURL = null;
                        campaignData = null;
                    }
                    break;
                case REWARD_REDIRECT:
                    if (data != null && data.getBooleanExtra("retry", false)) getRewardRedirectData();
                    else rewardRedirectPath = null;
                    break;
                case GET_DATA:
                    if (data != null && data.getBooleanExtra("retry", false)) getData();
                    break;
                default: break;
            }
        }
    }
}
