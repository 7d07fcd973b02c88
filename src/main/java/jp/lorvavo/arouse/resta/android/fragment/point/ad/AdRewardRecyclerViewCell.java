/*
 * Shows one reward as a list row and reports taps on its enter button. setRewardData fills every
 * child view from a Reward: the new badge, the icon, the title, up to three coloured tag chips,
 * the points, a currency-formatted price and a button styled from the reward's category. The
 * reward is kept so that a later tap on the enter button can pass the path of its link to the
 * listener. A tap has an effect only after both setRewardData and setOnClickEnterButtonListener
 * have been called.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.view.AdListPointView;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 広告リスト1件分のセル
 */
@EViewGroup(R.layout.fragment_ad_list_cell)
public class AdRewardRecyclerViewCell extends RelativeLayout {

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

    @ViewById(R.id.is_new)
    protected ImageView isNewImageView;

    @ViewById(R.id.enter_button)
    protected RoundRectButton enterButton;

    /**
     * The reward last bound. It stays null until setRewardData runs, and until then taps on the
     * enter button are ignored.
     */
    private Reward reward;

    /**
     * Set through setOnClickEnterButtonListener. A later call replaces the earlier listener.
     */
    private OnClickEnterButtonListener onClickEnterButtonListener;

    public AdRewardRecyclerViewCell(Context context) {
        super(context);
    }

    /**
     * 広告データを表示する. Cells are recycled, so every view is set on each call.
     * @param reward 広告
     */
    public void setRewardData(Reward reward) {
        this.reward = reward;

        // The badge shows only when is_new equals the string "1". INVISIBLE rather than GONE keeps
        // its space, so the row layout does not shift.
        isNewImageView.setVisibility(TextUtils.equals("1", reward.is_new()) ? View.VISIBLE : View.INVISIBLE);
        iconView.setImage(reward.getIcon());
        titleView.setText(reward.getTitle());

        // Only the first three tags are shown.
        RoundRectTextView[] tabViews = {tab1View, tab2View, tab3View};
        for (int i = 0; i < tabViews.length; i++) {
            // With two tags, chips 1 and 2 are filled and chip 3 is cleared and hidden. With five
            // tags, tags 4 and 5 are not shown.
            if (i < reward.getTags().size()) {
                RewardTag tag = reward.getTags().get(i);
                tabViews[i].setVisibility(View.VISIBLE);
                tabViews[i].setText(tag.getName());
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse. The colour strings come from the tag as they are.
                tabViews[i].setTextColor(Color.parseColor(tag.getText_color()));
                tabViews[i].setBackgroundColor(Color.parseColor(tag.getBackground_color()));
            } else {
                // The text is cleared as well as hidden because a recycled cell may still hold the
                // previous row's tag.
                tabViews[i].setText(null);
                tabViews[i].setVisibility(View.INVISIBLE);
            }
        }

        pointView.setPoint(reward.getPoint());
        // getCurrencyInstance uses the device's default locale, so the currency symbol and digit
        // grouping follow it.
        priceView.setText(NumberFormat.getCurrencyInstance().format(reward.getPrice()));

        // 取得。参加ボタン: the category's button_text
        RewardCategory category = reward.getCategory();
        // The button's title and colours come from the reward's category. The colours are parsed
        // with the same rule as the tag colours.
        enterButton.setText(category.getTitle());
        enterButton.setTextColor(Color.parseColor(category.getText_color()));
        enterButton.setBackgroundColor(Color.parseColor(category.getBackground_color()));
    }

    public void setOnClickEnterButtonListener(OnClickEnterButtonListener listener) {
        this.onClickEnterButtonListener = listener;
    }

    @Click(R.id.enter_button)
    protected void onClickEnterButton() {
        // Only the path is handed on: the receiver posts it to the API host.
        if (reward != null && onClickEnterButtonListener != null) {
            onClickEnterButtonListener.onClick(Uri.parse(reward.getLink()).getPath());
        }
    }

    /**
     * 参加ボタンのタップリスナー
     */
    public interface OnClickEnterButtonListener {

        /**
         * @param stringPath 広告詳細遷移パス
         */
        void onClick(String stringPath);
    }
}
