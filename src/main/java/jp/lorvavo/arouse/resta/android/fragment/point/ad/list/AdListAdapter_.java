package jp.lorvavo.arouse.resta.android.fragment.point.ad.list;

import android.content.Context;

public final class AdListAdapter_
    extends AdListAdapter
{

    private Context context_;

    private AdListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call makes a new adapter, so every list screen has its own.
     */
    public static AdListAdapter_ getInstance_(Context context) {
        return new AdListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the context the cells are built with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
