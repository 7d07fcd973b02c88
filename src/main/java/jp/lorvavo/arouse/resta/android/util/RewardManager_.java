package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RewardManager_ extends RewardManager {
    private Context context_;

    private RewardManager_(Context context) {
        context_ = context;
    }

    /**
     * One shared instance, bound to the application context, so DataManager and the ad screens
     * act on the same reward data.
     */
    public static RewardManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RewardManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * RewardManager has no injected beans or context.
     */
    private void init_() {
    }

    private static RewardManager_ instance_;

}
