package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;

public final class AdListHeaderAdapter_
    extends AdListHeaderAdapter
{

    private Context context_;

    private AdListHeaderAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call makes a new adapter, so every header view has its own.
     */
    public static AdListHeaderAdapter_ getInstance_(Context context) {
        return new AdListHeaderAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
