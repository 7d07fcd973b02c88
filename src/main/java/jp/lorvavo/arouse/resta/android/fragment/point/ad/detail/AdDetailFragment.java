/*
 * Shows a swipeable pager of ad detail pages over the reward list that RewardManager holds,
 * opening at pageIndex. A tap on a page's enter button stores that page's path in
 * rewardRedirectPath and calls getRewardRedirectData. That method shows a progress dialog, POSTs
 * the path and, on success, opens the returned link outside the app. On failure an error dialog
 * opens with REWARD_REDIRECT's code as its request code. Its result comes back through
 * onActivityResult, which either resends the stored path or clears it.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.util.RewardManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 広告詳細. Pages through the filtered ad list, starting at the tapped ad.
 */
@EFragment(R.layout.fragment_ad_detail)
public class AdDetailFragment extends Fragment {

    /**
     * Each constant's name serves as a dialog fragment tag and its code as a request code, so the
     * error dialog's result can be matched back in onActivityResult.
     */
    private enum Dialog {
        PROGRESS(1),
        REWARD_REDIRECT(2);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants; an unknown code gives null, so a result for any other
         * request fails the comparison in onActivityResult and is ignored here.
         */
        public static Dialog codeOf(int code) {
            for (Dialog d : Dialog.values()) if (d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Index into rewardManager.getRewards(), the list the ad list showed.
     */
    @FragmentArg
    protected int pageIndex;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected RewardManager rewardManager;

    @ViewById(R.id.view_pager)
    protected ViewPager viewPager;

    /**
     * Pending redirect path, kept so the error dialog's retry can resend it.
     */
    private String rewardRedirectPath;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle("広告詳細");

        // Read once; getItem and getCount both index this captured list, so pageIndex must refer
        // to the same ordering.
        final List<Reward> rewards = rewardManager.getRewards();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                // A new page is built for each position the pager asks for, and its reward and
                // listener are handed in before the pager adds it.
                AdDetailPageFragment fragment = AdDetailPageFragment_.builder().build();
                fragment.setReward(rewards.get(position));
                fragment.setOnClickEnterButtonListener(new AdRewardRecyclerViewCell.OnClickEnterButtonListener() {
                    @Override
                    public void onClick(String stringPath) {
                        rewardRedirectPath = stringPath;
                        getRewardRedirectData();
                    }
                });
                return fragment;
            }

            @Override
            public int getCount() {
                return rewards.size();
            }
        });
        // Called after setAdapter because the pager needs the count; ViewPager clamps an index
        // past the end, e.g. pageIndex 7 with 5 rewards opens the last page.
        viewPager.setCurrentItem(pageIndex);
    }

    private void getRewardRedirectData() {
        // Tagged with PROGRESS's name so both callbacks can dismiss it by that tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        // Reads the field rather than a parameter, so a retry from onActivityResult resends
        // exactly the path of the last tapped page.
        apiClient.POST(rewardRedirectPath, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // 画面を離れた後の応答では何もしない
                if (!isAdded()) return;
                dismissDialog(Dialog.PROGRESS.name());
                // The returned "link" leaves the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) data.get("link")));
                startActivity(intent);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                // The request code routes the dialog's result to onActivityResult;
                // rewardRedirectPath stays set meanwhile so a retry can reuse it.
                APIErrorDialogFragment_.builder().error(errorResponseData).build()
                        .show(AdDetailFragment.this, Dialog.REWARD_REDIRECT.getCode(), Dialog.REWARD_REDIRECT.name());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Dialog.codeOf(requestCode) == Dialog.REWARD_REDIRECT) {
            // Only an OK result carrying retry=true resends; a cancel, a missing Intent or
            // retry=false drops the pending path instead.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("retry", false)) {
                getRewardRedirectData();
            } else {
                rewardRedirectPath = null;
            }
        }
    }
}
