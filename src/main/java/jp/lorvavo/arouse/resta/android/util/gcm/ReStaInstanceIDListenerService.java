/*
 * When the push token is refreshed, starts RegistrationIntentService_ so it can handle the new
 * token.
 */
package jp.lorvavo.arouse.resta.android.util.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ReStaInstanceIDListenerService extends InstanceIDListenerService{
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Tokenを更新させる
        RegistrationIntentService_.intent(this).start();
    }
}
