/*
 * Delivers one push message to ReStaGcmListenerService through the GCM stub, which starts the
 * service with an intent. The extras of that intent, minus "from", become the message data. The
 * test then checks two side effects: the url and id saved in the default shared preferences, and a
 * posted notification whose content intent opens SubActivity_ as a main action.
 */
package jp.lorvavo.arouse.resta.android.util.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.lorvavo.arouse.resta.android.SubActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReStaGcmListenerServiceTest {

    @Test
    public void aMessageKeepsItsUrlAndIdAndPostsANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The stub reads only the extras. It removes "from" as the sender and passes url, id,
        // title and message on as the data bundle.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender")
                .putExtra("url", "/info/detail/app/12")
                .putExtra("id", "77")
                .putExtra("title", "お知らせ")
                .putExtra("message", "新しいクーポンが届きました");
        // Runs onStartCommand with flags 0 and startId 1 directly, so the assertions below need no
        // looper idling.
        Robolectric.buildService(ReStaGcmListenerService.class, message).create().startCommand(0, 1);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("/info/detail/app/12", pref.getString("notification_url", null));
        assertEquals("77", pref.getString("notification_id", null));

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, which is where the service is expected to post
        // it.
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("お知らせ", shadowOf(notification).getContentTitle());
        assertEquals("新しいクーポンが届きました", shadowOf(notification).getContentText());
        // Unwraps the PendingIntent to the Intent it would fire when the notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SubActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
    }
}
