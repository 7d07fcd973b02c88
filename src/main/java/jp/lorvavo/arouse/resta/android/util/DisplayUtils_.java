package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

public final class DisplayUtils_
    extends DisplayUtils
{

    private Context context_;

    private DisplayUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static DisplayUtils_ getInstance_(Context context) {
        // Each call builds a new instance bound to the given context. No instance is shared.
        return new DisplayUtils_(context);
    }

    /**
     * The context is wired before onAfterInject, which reads the display metrics from it.
     */
    private void init_() {
        context = context_;
        onAfterInject();
    }

    /**
     * Replaces the context and reads the display metrics again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
