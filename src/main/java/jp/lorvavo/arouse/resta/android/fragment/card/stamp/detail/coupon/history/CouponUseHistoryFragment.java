package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.history;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.history.StampGetHistoryFragment;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;

import org.androidannotations.annotations.EFragment;

/**
 * クーポン利用履歴
 * <p/>
 * The stamp history screen over /coupon/history. Each row: "date" (when it was used) and "name"
 * (the coupon).
 */
@EFragment(R.layout.fragment_history)
public class CouponUseHistoryFragment extends StampGetHistoryFragment {

    @Override
    protected String getHistoryTitle() {
        return "クーポン利用履歴";
    }

    @Override
    protected String getAPIPath() {
        return APIDefine.COUPON_HISTORY;
    }

    @Override
    protected void formatHistory(Map<String, Object> history) {
    }
}
