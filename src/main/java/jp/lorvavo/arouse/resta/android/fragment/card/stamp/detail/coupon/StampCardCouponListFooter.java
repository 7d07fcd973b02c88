/*
 * Footer row of the coupon list that passes a tap on its history button to a listener set by the
 * adapter, ignoring the tap when none is set.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;
import android.widget.LinearLayout;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.fragment_stamp_card_coupon_list_footer)
public class StampCardCouponListFooter extends LinearLayout {

    public interface OnClickButtonListener {
        void onClickHistory();
    }

    private OnClickButtonListener onClickButtonListener;

    public StampCardCouponListFooter(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; the adapter sets a new one on every bind.
     */
    public void setOnClickButtonListener(OnClickButtonListener onClickButtonListener) {
        this.onClickButtonListener = onClickButtonListener;
    }

    @Click(R.id.history_button)
    protected void onClickHistory() {
        if (null != this.onClickButtonListener) {
            this.onClickButtonListener.onClickHistory();
        }
    }
}
