/*
 * Renders one reward as a detail page: icon, title, up to three tags, points, price, reflection
 * time, a collapsible condition, an HTML description and an enter button styled by the reward's
 * category. setReward and setOnClickEnterButtonListener must be called before the view is built,
 * and onAfterViews does nothing without a reward. The condition starts collapsed. Two click
 * handlers, guarded by isConditionEllipsize, swap between the one-line and the full version. The
 * enter button hands the path of the reward's link to the listener.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.detail;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.view.AdListPointView;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectTextView;
import jp.lorvavo.arouse.resta.android.widget.WrapTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 広告詳細の1ページ. AdDetailFragment hands in the reward and handles the enter button, because
 * a page has no beans.
 */
@EFragment(R.layout.fragment_ad_detail_page)
public class AdDetailPageFragment extends Fragment {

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

    private Reward reward;

    /**
     * Supplied by the owning pager; while it is null the enter button does nothing.
     */
    private AdRewardRecyclerViewCell.OnClickEnterButtonListener onClickEnterButtonListener;

    /**
     * True while the short condition and the description are shown, false while the full condition
     * replaces them.
     */
    private boolean isConditionEllipsize;

    /**
     * 表示する広告. Set before the page is added.
     */
    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public void setOnClickEnterButtonListener(AdRewardRecyclerViewCell.OnClickEnterButtonListener listener) {
        this.onClickEnterButtonListener = listener;
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // Without a reward every view keeps its layout defaults and the flag stays false.
        if (reward == null) return;

        // Starts collapsed, as onClickConditionTextView expects.
        isConditionEllipsize = true;

        // メタ情報
        isNewImageView.setVisibility(TextUtils.equals("1", reward.is_new()) ? View.VISIBLE : View.INVISIBLE);
        iconView.setImage(reward.getIcon());
        titleView.setText(reward.getTitle());

        // Only the first three tags are shown.
        RoundRectTextView[] tabViews = {tab1View, tab2View, tab3View};
        // With two tags, for example, the first two tabs show them and the third becomes
        // INVISIBLE, keeping its space; Color.parseColor throws on a color string it cannot parse.
        for (int i = 0; i < tabViews.length; i++) {
            if (i < reward.getTags().size()) {
                RewardTag tag = reward.getTags().get(i);
                tabViews[i].setVisibility(View.VISIBLE);
                tabViews[i].setText(tag.getName());
                tabViews[i].setTextColor(Color.parseColor(tag.getText_color()));
                tabViews[i].setBackgroundColor(Color.parseColor(tag.getBackground_color()));
            } else {
                tabViews[i].setVisibility(View.INVISIBLE);
            }
        }

        pointView.setPointViewData(reward.getPoint(), 21.0F);
        // Formatted for the device's default locale, e.g. 500 under a Japanese locale gives ￥500.
        priceView.setText(NumberFormat.getCurrencyInstance().format(reward.getPrice()));
        reflectionView.setText(reward.getReflectionTime());

        // Collapsed: plain text. Expanded: the HTML, laid out transparently at first so that
        // setDescriptionAndConditionHeight can fix its height and then hide it.
        conditionTextView.setText(reward.getCondition());
        conditionTextView.setVisibility(View.VISIBLE);
        conditionWrapTextView.setText(Html.fromHtml(reward.getCondition()));
        conditionWrapTextView.setVisibility(View.VISIBLE);
        conditionWrapTextView.setAlpha(0);
        conditionWrapTextView.setLines(1);
        descriptionView.setText(Html.fromHtml(reward.getDesc()));
        // Must follow the setText calls above, since it reads the line counts of the texts they
        // set.
        setDescriptionAndConditionHeight();

        // 取得。参加ボタン: the category's button_text
        RewardCategory category = reward.getCategory();
        enterButton.setText(category.getTitle());
        enterButton.setTextColor(Color.parseColor(category.getText_color()));
        enterButton.setBackgroundColor(Color.parseColor(category.getBackground_color()));
    }

    @UiThread
    protected void setDescriptionAndConditionHeight() {
        // The views are gone when the page was destroyed before this posted task ran.
        if (conditionWrapTextView == null) return;
        // Pins the height to the line count measured now, e.g. a condition that wrapped to four
        // lines gets setLines(4); the view is then hidden and made opaque, so it appears at that
        // height when expanded.
        conditionWrapTextView.setLines(conditionWrapTextView.getLineCount());
        conditionWrapTextView.setVisibility(View.GONE);
        conditionWrapTextView.setAlpha(1);
        conditionWrapTextView.invalidate();
        // The description is pinned to its own measured line count in the same way.
        descriptionView.setLines(descriptionView.getLineCount());
        descriptionView.invalidate();
    }

    @Click(R.id.condition_text_view)
    protected void onClickConditionTextView() {
        // Repeated taps while expanded do nothing because the flag is already false.
        if (isConditionEllipsize) {
            conditionTextView.setVisibility(View.GONE);
            conditionWrapTextView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            isConditionEllipsize = false;
        }
    }

    @Click(R.id.condition_wrap_text_view)
    protected void onClickConditionWrapTextView() {
        // Mirror of the handler above: it restores the collapsed layout only when expanded, so the
        // two always alternate.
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
        if (reward == null || onClickEnterButtonListener == null) return;
        // Only the path of the link is passed on; scheme, host and query are dropped, and the
        // owner posts that path through its own API client.
        onClickEnterButtonListener.onClick(Uri.parse(reward.getLink()).getPath());
    }
}
