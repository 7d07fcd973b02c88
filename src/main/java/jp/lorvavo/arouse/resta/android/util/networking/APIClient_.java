/*
 * Keeps one process-wide APIClient_, created lazily from the application context so that no
 * shorter-lived context is held. While it is built, the OnViewChangedNotifier is swapped out and
 * then restored. init_ assigns fileUtils and context before calling afterInject, which needs
 * context already set.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import android.content.Context;

import jp.lorvavo.arouse.resta.android.util.FileUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class APIClient_ extends APIClient {
    private Context context_;
    private static APIClient_ instance_;

    private APIClient_(Context context) {
        context_ = context;
    }

    public static APIClient_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new APIClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        fileUtils = FileUtils_.getInstance_(context_);
        context = context_;
        afterInject();
    }
}
