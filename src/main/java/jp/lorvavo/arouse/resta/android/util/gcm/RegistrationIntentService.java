package jp.lorvavo.arouse.resta.android.util.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import jp.lorvavo.arouse.resta.android.util.DataManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;

/**
 * Gets the push token and keeps it in DataManager, which sends it with /user/login and
 * /user/regist. Started at launch and on every token refresh.
 */
@EIntentService
public class RegistrationIntentService extends IntentService {

    @Bean
    protected DataManager dataManager;

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The stand-in InstanceID makes the token; this app is its own sender.
        String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        dataManager.setRegistrationId(token);
    }
}
