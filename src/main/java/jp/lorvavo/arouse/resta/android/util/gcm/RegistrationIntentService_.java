/*
 * AndroidAnnotations subclass of the registration service. onCreate fills the dataManager field
 * before the base service starts, and intent(Context) gives a builder whose intent targets this
 * subclass.
 */
package jp.lorvavo.arouse.resta.android.util.gcm;

import android.content.Context;

import jp.lorvavo.arouse.resta.android.util.DataManager_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RegistrationIntentService_ extends RegistrationIntentService {

    public static RegistrationIntentService_.IntentBuilder_ intent(Context context) {
        return new RegistrationIntentService_.IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        // Runs first, so dataManager is in place before onHandleIntent can use it.
        init_();
        super.onCreate();
    }

    private void init_() {
        dataManager = DataManager_.getInstance_(this);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<RegistrationIntentService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, RegistrationIntentService_.class);
        }
    }
}
