/*
 * Follows a token refresh end to end. The InstanceID listener service starts
 * RegistrationIntentService_, and the test runs that intent by hand. The token the InstanceID stub
 * generated and saved must be the one DataManager_ then holds.
 */
package jp.lorvavo.arouse.resta.android.util.gcm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.lorvavo.arouse.resta.android.util.DataManager_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void aTokenRefreshHandsTheTokenToDataManager() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ReStaInstanceIDListenerService.class).create().startCommand(0, 1);
        // Robolectric records started services instead of running them, so the intent is taken
        // here and handled explicitly below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService_.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService_.class, started).create().handleIntent();

        // Reads the stub's random token back from its own preferences, so the test never needs to
        // know its value. The "" default makes the next assert fail if none was made.
        String token = app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, DataManager_.getInstance_(app).getRegistrationId());
    }
}
