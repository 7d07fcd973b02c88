/*
 * Lazily creates one process-wide ImageUtils on the application context, with the view-change
 * notifier muted while it is built; init_ then fills the injected fields.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageUtils_
    extends ImageUtils
{

    private Context context_;

    private ImageUtils_(Context context) {
        context_ = context;
    }

    public static ImageUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ImageUtils_ instance_;

    /**
     * context must be assigned before onAfterInject, which creates the main-looper Handler from
     * it.
     */
    private void init_() {
        fileUtils = FileUtils_.getInstance_(context_);
        context = context_;
        onAfterInject();
    }

}
