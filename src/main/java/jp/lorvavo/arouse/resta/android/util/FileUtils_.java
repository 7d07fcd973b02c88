/*
 * Creates the FileUtils singleton on first request, using the application context. Later calls
 * return the same instance.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileUtils_ extends FileUtils {
    private Context context_;

    private FileUtils_(Context context) {
        context_ = context;
    }

    /**
     * The notifier is cleared during construction and then restored, and only the application
     * context is kept.
     */
    public static FileUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FileUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Only the context is wired; FileUtils has no other injected fields or after-inject hook.
     */
    private void init_() {
        context = context_;
    }

    private static FileUtils_ instance_;

}
