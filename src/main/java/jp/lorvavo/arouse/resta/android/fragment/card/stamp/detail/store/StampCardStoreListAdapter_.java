/*
 * Supplies the store list adapter with a context: the constructor and rebind store it in context_,
 * then init_ copies it into the inherited field.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;

public final class StampCardStoreListAdapter_
    extends StampCardStoreListAdapter
{

    private Context context_;

    private StampCardStoreListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static StampCardStoreListAdapter_ getInstance_(Context context) {
        return new StampCardStoreListAdapter_(context);
    }

    /**
     * Only the context is wired, because the adapter has no injected beans.
     */
    private void init_() {
        context = context_;
    }

    /**
     * Setting context_ alone would leave the inherited field on the old context, so init_ runs
     * again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
