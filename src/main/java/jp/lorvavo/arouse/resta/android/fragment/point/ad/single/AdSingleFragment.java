/*
 * Detail screen for a single reward ad. A banner comes from the fragment-argument URL, with the
 * page title shown as text when there is no banner or it fails to load. The remaining views are
 * filled from the first reward the RewardManager returns: icon, title, up to three coloured tags,
 * points, price, reflection time, condition, description and an enter button coloured by the
 * reward's category. The condition starts as a collapsed single line, and a tap swaps it for the
 * fully wrapped version while hiding the description. Enter POSTs the reward link's path under a
 * progress dialog, then opens the returned link. On failure an error dialog is shown, and its
 * result can re-run the enter flow through onActivityResult.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.single;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;
import jp.lorvavo.arouse.resta.android.util.RewardManager;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;
import jp.lorvavo.arouse.resta.android.view.AdListPointView;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectTextView;
import jp.lorvavo.arouse.resta.android.widget.WrapTextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ad_single)
public class AdSingleFragment extends Fragment {

    /**
     * Each constant's name is used as a dialog fragment tag, and its code as the request code that
     * routes an error dialog's result back to this fragment.
     */
    private enum Dialog {
        PROGRESS(1),
        REWARD_REDIRECT(2),
        ;

        private int code;

        private Dialog(int code) {
            this.code = code;
        }

        public static Dialog codeOf(int code) {
            // An unknown code gives null, which onActivityResult takes as a result not meant for
            // these dialogs.
            for (Dialog d : Dialog.values()) if(d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * URL of the banner image. When it is null, the page title is shown as text instead.
     */
    @FragmentArg
    protected String adImageUrlStr;

    /**
     * Used both as the screen title and as the fallback text shown in place of the banner.
     */
    @FragmentArg
    protected String pageTitle;

    @ViewById(R.id.icon)
    protected LoadingImageView iconView;

    @ViewById(R.id.title)
    protected TextView titleView;

    @ViewById(R.id.tab_1)
    protected RoundRectTextView tab1View;

    @ViewById(R.id.tab_2)
    protected RoundRectTextView tab2View;

    @ViewById(R.id.tab_3)
    protected RoundRectTextView tab3View;

    @ViewById(R.id.point)
    protected AdListPointView pointView;

    @ViewById(R.id.price)
    protected TextView priceView;

    @ViewById(R.id.ad_image)
    protected ImageView adImageView;

    @ViewById(R.id.no_image_text)
    protected TextView noImageTextView;

    @ViewById(R.id.reflection)
    protected TextView reflectionView;

    @ViewById(R.id.is_new)
    protected ImageView isNewImageView;

    @ViewById(R.id.condition_text_view)
    protected WrapTextView conditionTextView;

    @ViewById(R.id.condition_wrap_text_view)
    protected WrapTextView conditionWrapTextView;

    @ViewById(R.id.description)
    protected WrapTextView descriptionView;

    @ViewById(R.id.enter_button)
    protected RoundRectButton enterButton;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected RewardManager rewardManager;

    /**
     * Set in onAfterViews. While it is null, the enter button does nothing.
     */
    private Reward reward;

    /**
     * True while the single-line condition is showing. Each click handler acts only in its
     * matching state, so repeated taps cannot desynchronise the views.
     */
    private boolean isConditionEllipsize;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();

        if (pageTitle != null) {
            setTitle(pageTitle);
            noImageTextView.setText(pageTitle);
        }

        // The fallback text stays hidden until the banner load reports failure, or is shown at
        // once below when there is no URL.
        noImageTextView.setVisibility(View.GONE);

        // アドイメージ
        if (adImageUrlStr != null) {
            adImageView.setVisibility(View.VISIBLE);
            // The image loads asynchronously, and its callbacks choose between the banner and the
            // fallback text.
            apiClient.IMAGE(adImageUrlStr, new ImageCallback() {
                @Override
                public void onSuccess(Bitmap data) {
                    adImageView.setImageBitmap(data);
                    noImageTextView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                    adImageView.setVisibility(View.GONE);
                    noImageTextView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adImageView.setVisibility(View.GONE);
            noImageTextView.setVisibility(View.VISIBLE);
        }

        // 報酬情報
        reward = rewardManager.getRewards(true).first();
        if (reward != null) {
            // Every view is cleared first, so tags the reward lacks stay invisible and old text
            // never remains.
            reset();

            // メタ情報
            if (TextUtils.equals("1", reward.is_new())) {
                isNewImageView.setVisibility(View.VISIBLE);
            }

            iconView.setImage(reward.getIcon());
            titleView.setText(reward.getTitle());

            // Tags fill the three fixed tab views by index. A fourth or later tag is ignored, and
            // unused tabs stay hidden after reset. Colours must be strings Color.parseColor
            // accepts, such as #RRGGBB, or it throws IllegalArgumentException.
            for( int i = 0 ; i < reward.getTags().size() ; i ++ ) {
                RewardTag tag = reward.getTags().get(i);
                switch (i) {
                    case 0:
                        tab1View.setVisibility(View.VISIBLE);
                        tab1View.setText(tag.getName());
                        tab1View.setTextColor(Color.parseColor(tag.getText_color()));
                        tab1View.setBackgroundColor(Color.parseColor(tag.getBackground_color()));
                        break;
                    case 1:
                        tab2View.setVisibility(View.VISIBLE);
                        tab2View.setText(tag.getName());
                        tab2View.setTextColor(Color.parseColor(tag.getText_color()));
                        tab2View.setBackgroundColor(Color.parseColor(tag.getBackground_color()));
                        break;
                    case 2:

                        tab3View.setVisibility(View.VISIBLE);
                        tab3View.setText(tag.getName());
                        tab3View.setTextColor(Color.parseColor(tag.getText_color()));
                        tab3View.setBackgroundColor(Color.parseColor(tag.getBackground_color()));
                        break;
                }
            }

            pointView.setPointViewData(reward.getPoint(), 21.0F);
            // The price is formatted in the currency of the device's default locale.
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            priceView.setText(nf.format(reward.getPrice()));

            reflectionView.setText(reward.getReflectionTime());

            // The collapsed view gets the raw condition string and the wrap view gets the
            // HTML-rendered one. The wrap view is made visible but fully transparent and set to
            // one line, so it is laid out without being seen before its height is fixed.
            conditionTextView.setText(reward.getCondition());
            conditionWrapTextView.setText(Html.fromHtml(reward.getCondition()));
            conditionWrapTextView.setVisibility(View.VISIBLE);
            conditionWrapTextView.setAlpha(0);
            conditionWrapTextView.setLines(1);
            descriptionView.setText(Html.fromHtml(reward.getDesc()));
            setDescriptionAndConditionHeight();

            // 取得。参加ボタン
            RewardCategory category = reward.getCategory();
            enterButton.setText(category.getName());
            enterButton.setTextColor(Color.parseColor(category.getText_color()));
            enterButton.setBackgroundColor(Color.parseColor(category.getBackground_color()));
        }
    }

    /**
     * This is posted to the UI thread, so it runs after onAfterViews returns. By then getLineCount
     * can reflect the text set there.
     */
    @UiThread
    protected void setDescriptionAndConditionHeight() {
        // The wrap view is pinned to its full line count, then hidden and made opaque again, so
        // expanding later shows the whole condition at once.
        conditionWrapTextView.setLines(conditionWrapTextView.getLineCount());
        conditionWrapTextView.setVisibility(View.GONE);
        conditionWrapTextView.setAlpha(1);
        conditionWrapTextView.invalidate();
        // The description's height is fixed to its current line count in the same pass.
        descriptionView.setLines(descriptionView.getLineCount());
        descriptionView.invalidate();
    }

    /**
     * Blanks every detail view and returns the condition to its collapsed state, ready for the
     * next reward's data.
     */
    private void reset() {
        isConditionEllipsize = true;
        isNewImageView.setVisibility(View.INVISIBLE);
        iconView.reset();
        titleView.setText(null);
        tab1View.setText(null);
        tab1View.setVisibility(View.INVISIBLE);
        tab2View.setText(null);
        tab2View.setVisibility(View.INVISIBLE);
        tab3View.setText(null);
        tab3View.setVisibility(View.INVISIBLE);
        pointView.setPoint(0);
        priceView.setText(null);
        reflectionView.setText(null);
        conditionTextView.setText(null);
        conditionTextView.setVisibility(View.VISIBLE);
        conditionWrapTextView.setText(null);
        conditionWrapTextView.setVisibility(View.GONE);
        descriptionView.setText(null);
        enterButton.setText(null);
    }

    @Click(R.id.condition_text_view)
    protected void onClickConditionTextView() {
        // Expanding swaps the single line for the wrapped condition and hides the description to
        // make room for it.
        if (isConditionEllipsize) {
            conditionTextView.setVisibility(View.GONE);
            conditionWrapTextView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            isConditionEllipsize = false;
        }
    }


    @Click(R.id.condition_wrap_text_view)
    protected void onClickConditionWrapTextView() {
        // Collapsing reverses the expand step exactly and shows the description again.
        if (!isConditionEllipsize) {
            conditionTextView.setVisibility(View.VISIBLE);
            conditionWrapTextView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            isConditionEllipsize = true;
        }
    }

    @Click(R.id.enter_button)
    protected void onClickEnterButton() {
        // 報酬情報が無い場合は何もしない
        if (reward == null) return;

        final String link = reward.getLink();
        // Only the link's path is posted below. Its scheme, host and query string are dropped.
        Uri uri = Uri.parse(link);

        // Both callbacks below dismiss the progress dialog by this tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(uri.getPath(), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // 画面を離れた後の応答では何もしない
                if (!isAdded()) return;
                dismissDialog(Dialog.PROGRESS.name());
                // The response must carry the target as a "link" string, which is opened with an
                // ACTION_VIEW intent.
                Uri uri = Uri.parse((String)data.get("link"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {
                dismissDialog(Dialog.PROGRESS.name());
                // The error dialog uses REWARD_REDIRECT's code as the request code, so its outcome
                // comes back through onActivityResult.
                APIErrorDialogFragment_.builder().error(errorResponseData).build()
                        .show(AdSingleFragment.this, Dialog.REWARD_REDIRECT.getCode(), Dialog.REWARD_REDIRECT.name());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Dialog d = Dialog.codeOf(requestCode);
        if ( d == null ) return;

        switch ( d ) {
            case REWARD_REDIRECT:
                // A retry happens only when the error dialog returns RESULT_OK with the "retry"
                // extra set to true. It repeats the whole enter flow, including a new progress
                // dialog and POST.
                if ( resultCode == Activity.RESULT_OK && data.getBooleanExtra("retry", false) ) {
                    onClickEnterButton();
                }

                break;
        }
    }
}
