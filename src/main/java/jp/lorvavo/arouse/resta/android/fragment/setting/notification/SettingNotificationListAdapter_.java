/*
 * Builds a new adapter for each getInstance_ call and binds it to a context. The constructor and
 * rebind both store the context and then call init_, which copies it into the inherited context
 * field, so the two fields always hold the same value.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.notification;

import android.content.Context;

public final class SettingNotificationListAdapter_
    extends SettingNotificationListAdapter
{

    private Context context_;

    private SettingNotificationListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SettingNotificationListAdapter_ getInstance_(Context context) {
        // Each call builds a new adapter. No instance is shared.
        return new SettingNotificationListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
