/*
 * Creates UsePointListAdapter instances tied to a Context and fills their bean fields: the API
 * client, the display utilities and the root context. Each getInstance_ call returns a new
 * adapter, and rebind swaps the context and rebuilds those fields.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use;

import android.content.Context;

import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

public final class UsePointListAdapter_
    extends UsePointListAdapter
{

    private Context context_;

    private UsePointListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static UsePointListAdapter_ getInstance_(Context context) {
        return new UsePointListAdapter_(context);
    }

    private void init_() {
        apiClient = APIClient_.getInstance_(context_);
        displayUtils = DisplayUtils_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and creates new APIClient and DisplayUtils instances for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
