/*
 * Creates the adapter from a Context. getInstance_ and rebind both run init_, which stores the
 * context in the adapter's context field and takes the API client from APIClient_.getInstance_.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting;

import android.content.Context;

import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

public final class SettingListAdapter_
    extends SettingListAdapter
{

    private Context context_;

    private SettingListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SettingListAdapter_ getInstance_(Context context) {
        return new SettingListAdapter_(context);
    }

    private void init_() {
        apiClient = APIClient_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
