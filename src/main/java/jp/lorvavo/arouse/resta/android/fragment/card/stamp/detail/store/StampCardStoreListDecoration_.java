/*
 * Builds a StampCardStoreListDecoration for a context and fills the fields its base marks for
 * injection: the divider colour, a DisplayUtils_ instance and the root context.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;

public final class StampCardStoreListDecoration_
    extends StampCardStoreListDecoration
{

    private Context context_;

    private StampCardStoreListDecoration_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call makes a new decoration, so instances are never shared.
     */
    public static StampCardStoreListDecoration_ getInstance_(Context context) {
        return new StampCardStoreListDecoration_(context);
    }

    private void init_() {
        dividerColor = ContextCompat.getColor(context_, R.color.divider);
        displayUtils = DisplayUtils_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swapping the context reruns init_, so the colour and displayUtils are resolved again against
     * the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
