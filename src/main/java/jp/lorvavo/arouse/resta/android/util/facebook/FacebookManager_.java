/*
 * Keeps one process-wide FacebookManager_, created lazily by getInstance_ from the application
 * context. While it is built, the OnViewChangedNotifier is swapped out and then put back. init_
 * stores the context in the inherited context field before calling onAfterInject, so that hook
 * runs with the context already set.
 */
package jp.lorvavo.arouse.resta.android.util.facebook;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookManager_ extends FacebookManager {
    private Context context_;
    private static FacebookManager_ instance_;

    private FacebookManager_(Context context) {
        context_ = context;
    }

    public static FacebookManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FacebookManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        onAfterInject();
    }
}
