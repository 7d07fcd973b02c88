/*
 * Shows one campaign: a header image, or the title text when there is no image URL or loading
 * fails, above a list of the campaign's ads. On the first view it posts apiPath and keeps the
 * reply's "ads" in the field ads. The adapter draws its cells from the reward manager, and row
 * taps read from ads. A row tap stores that ad and pushes AdSingleFragment. An enter-button tap
 * posts the link path and opens the returned "link" with a view intent. Failed requests show an
 * error dialog whose result comes back through onActivityResult.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.campaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.single.AdSingleFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.single.AdSingleFragment_;
import jp.lorvavo.arouse.resta.android.util.RewardManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewDivider;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * キャンペーン広告一覧. Posts apiPath with queryParams and lists the "ads" of the reply. Those ads
 * are kept in the reward manager's in-memory store, apart from the ad list.
 */
@EFragment(R.layout.fragment_ad_campaign)
public class AdCampaignFragment extends Fragment {

    /**
     * The names serve as dialog tags and the codes as request codes for the error dialogs. codeOf
     * maps a code back to its constant.
     */
    private enum Dialog {
        PROGRESS(1),
        GET(2),
        REWARD_REDIRECT(3);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        public static Dialog codeOf(int code) {
            // For example, codeOf(3) gives REWARD_REDIRECT and codeOf(7) gives null, so
            // onActivityResult ignores that result.
            for (Dialog d : Dialog.values()) if (d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @FragmentArg
    protected String adImageURLStr;

    @FragmentArg
    protected String pageTitle;

    @FragmentArg
    protected String apiPath;

    /**
     * A HashMap so that it can travel in the arguments as a Serializable.
     */
    @FragmentArg
    protected HashMap<String, String> queryParams;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected RewardManager rewardManager;

    @ViewById(R.id.ad_image)
    protected ImageView adImageView;

    @ViewById(R.id.no_image_text)
    protected TextView noImageTextView;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * "ads" of the last reply. Null until loaded; a re-created view stores them again.
     */
    private List ads;

    /**
     * The path from the last enter-button tap. It is kept so a retry can post it again, and
     * cleared when the retry is declined.
     */
    private String rewardRedirectPath;

    /**
     * A single adapter per fragment instance. It outlives the view and is attached to each new
     * RecyclerView.
     */
    private final CampaignAdapter adapter = new CampaignAdapter();

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle(pageTitle);

        // The campaign name stands in for a missing image.
        noImageTextView.setText(pageTitle);
        // The title text starts hidden and is shown only when there is no image URL or the image
        // fails to load.
        noImageTextView.setVisibility(View.GONE);
        if (adImageURLStr != null) {
            adImageView.setVisibility(View.VISIBLE);
            apiClient.IMAGE(adImageURLStr, new ImageCallback() {
                @Override
                public void onSuccess(Bitmap data) {
                    // The reply can arrive after onDestroyView has nulled the views. Returning
                    // early keeps the callback off a view that is gone.
                    if (adImageView == null) return;
                    adImageView.setImageBitmap(data);
                }

                @Override
                public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                    if (adImageView == null) return;
                    adImageView.setVisibility(View.GONE);
                    noImageTextView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adImageView.setVisibility(View.GONE);
            noImageTextView.setVisibility(View.VISIBLE);
        }

        // Set on each new RecyclerView. Each view gets its own single divider because the
        // decoration goes on a fresh view.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext()));
        recyclerView.setAdapter(adapter);

        // ads outlives the view while the fragment instance lives. Coming back from
        // AdSingleFragment through the back stack therefore reuses it without a second request.
        if (ads == null) {
            getData();
        } else {
            setAds();
        }
    }

    private void getData() {
        // Both callbacks dismiss this progress dialog by its PROGRESS tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(apiPath, queryParams, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // A reply without "ads" leaves the field null. The list then shows no rows, and
                // the next view creation requests the data again.
                ads = (List) data.get("ads");
                // If the view is gone, the data waits in ads and onAfterViews shows it when a view
                // returns.
                if (recyclerView != null) setAds();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                // The dialog carries GET's code, which onActivityResult maps back to decide
                // whether to request again.
                APIErrorDialogFragment_.builder().error(errorResponseData).build()
                        .show(AdCampaignFragment.this, Dialog.GET.getCode(), Dialog.GET.name());
            }
        });
    }

    private void setAds() {
        // Stores the list under the same true flag the adapter reads with getRewards(true), then
        // redraws every row.
        rewardManager.setRewardsData(ads, true);
        adapter.notifyDataSetChanged();
    }

    private void getRewardRedirectData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        // Posts the stored path with no parameters.
        apiClient.POST(rewardRedirectPath, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // 画面を離れた後の応答では何もしない
                if (!isAdded()) return;
                dismissDialog(Dialog.PROGRESS.name());
                // The reply's "link" is parsed and opened with ACTION_VIEW. The system hands it to
                // an app that can view that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) data.get("link")));
                startActivity(intent);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(errorResponseData).build()
                        .show(AdCampaignFragment.this, Dialog.REWARD_REDIRECT.getCode(), Dialog.REWARD_REDIRECT.name());
            }
        });
    }

    /**
     * Opens one ad of the campaign in AdSingleFragment, which reads it from the in-memory store.
     */
    private void openAd(Map ad) {
        // Stored before the transaction so the ad is in place when AdSingleFragment reads it.
        rewardManager.setRewardData(ad);
        AdSingleFragment fragment = AdSingleFragment_.builder()
                .pageTitle(pageTitle)
                .adImageUrlStr(adImageURLStr)
                .build();
        // The manager that holds this fragment replaces the whole main_container. The back-stack
        // entry returns here, with the four animations for enter, exit, pop enter and pop exit.
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                .replace(R.id.main_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Dialog dialog = Dialog.codeOf(requestCode);
        // Codes outside 1 to 3 are ignored. PROGRESS, code 1, falls to the default case and does
        // nothing.
        if (dialog == null) return;

        // A retry happens only on RESULT_OK with a "retry" extra of true. A cancelled dialog or
        // missing extras count as no retry.
        boolean retry = resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("retry", false);
        switch (dialog) {
            case GET:
                if (retry) getData();
                break;
            // On retry the stored path is posted again. Otherwise it is cleared.
            case REWARD_REDIRECT:
                if (retry) getRewardRedirectData();
                else rewardRedirectPath = null;
                break;
            default:
                break;
        }
    }

    /**
     * One AdRewardRecyclerViewCell per ad of the campaign.
     */
    private class CampaignAdapter extends RecyclerViewBaseAdapter {

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            // Each view holder gets a new cell made through build, so its views are bound.
            return AdRewardRecyclerViewCell_.build(getContext());
        }

        @Override
        public void onBindViewHolder(ViewWrapper holder, final int position) {
            AdRewardRecyclerViewCell cellView = (AdRewardRecyclerViewCell) holder.getItemView();
            // The cell draws the manager's reward at this position, while the row tap passes the
            // raw map from ads at the same position. Position indexes both lists.
            cellView.setRewardData(rewardManager.getRewards(true).get(position));
            // The listeners are set on every bind because cells are recycled, and each bind
            // replaces the previous row's listeners.
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound.
                    openAd((Map) ads.get(position));
                }
            });
            cellView.setOnClickEnterButtonListener(new AdRewardRecyclerViewCell.OnClickEnterButtonListener() {
                @Override
                public void onClick(String stringPath) {
                    // Stored before the request so a retry from the error dialog can post the same
                    // path.
                    rewardRedirectPath = stringPath;
                    getRewardRedirectData();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Gives zero rows until the first reply has set ads.
            return ads == null ? 0 : ads.size();
        }
    }
}
