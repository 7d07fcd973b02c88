/*
 * Builds the DataManager singleton on first request and wires its RewardManager and Context before
 * running onAfterInject. Later calls return the same instance.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataManager_ extends DataManager {
    private Context context_;

    private DataManager_(Context context) {
        context_ = context;
    }

    /**
     * Holds the application context, not the caller's, so the singleton does not keep an Activity
     * alive. The view-change notifier is cleared during construction and then restored.
     */
    public static DataManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fields are set before onAfterInject, so the Realm setup can use context.
        rewardManager = RewardManager_.getInstance_(context_);
        context = context_;
        onAfterInject();
    }

    private static DataManager_ instance_;

}
