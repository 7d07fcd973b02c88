/*
 * Supplies the stamp card adapter with a context, held in context_ and copied by init_ into the
 * inherited field.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;

public final class StampCardAdapter_
    extends StampCardAdapter
{

    private Context context_;

    private StampCardAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new adapter on every call rather than returning a shared one.
     */
    public static StampCardAdapter_ getInstance_(Context context) {
        return new StampCardAdapter_(context);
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
