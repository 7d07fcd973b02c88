/*
 * Supplies the coupon list adapter with a context: the constructor and rebind store it in
 * context_, then init_ copies it into the inherited field.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;

public final class StampCardCouponListAdapter_
    extends StampCardCouponListAdapter
{

    private Context context_;

    private StampCardCouponListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new adapter; none is shared between callers.
     */
    public static StampCardCouponListAdapter_ getInstance_(Context context) {
        return new StampCardCouponListAdapter_(context);
    }

    /**
     * Only the context is wired, because the adapter has no injected beans.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
