/*
 * Turns each incoming push message into a single system notification. Optional url and id fields
 * are saved to the default SharedPreferences first. The title and message become the
 * notification's text, and tapping it starts SubActivity_ in a fresh task.
 */
package jp.lorvavo.arouse.resta.android.util.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmListenerService;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.define.Define;

public class ReStaGcmListenerService extends GcmListenerService {

    /**
     * A fixed ID, so each new message replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A key is written only when the message carries it, so an absent field leaves any earlier
        // stored value in place.
        if (data.containsKey("url")) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(Define.NOTIFICATION_PARAM_URL_KEY, data.getString("url"));
            editor.apply();
        }

        if (data.containsKey("id")) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(Define.NOTIFICATION_PARAM_ID_KEY, data.getString("id"));
            editor.apply();
        }

        // Either value may be null if the message lacks that field, and the notification is still
        // posted.
        String title = data.getString("title");
        String message = data.getString("message");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes any notification still showing from an earlier message before the new one is
        // posted.
        notificationManager.cancel(NOTIFICATION_ID);

        // NEW_TASK combined with CLEAR_TASK discards the app's existing task, so a tap opens
        // SubActivity_ as the only activity.
        final Intent intent = SubActivity_.intent(this).action(Intent.ACTION_MAIN).category(Intent.CATEGORY_LAUNCHER).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and updates it
        // with each message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle lets a long message show in full when the notification is expanded.
        Notification.Style style = new Notification.BigTextStyle()
                                      .setBigContentTitle(title)
                                      .bigText(message);

        // DEFAULT_ALL uses the system sound, vibration and lights, and auto-cancel removes the
        // notification once it is tapped.
        notificationManager.notify(NOTIFICATION_ID, new Notification.Builder(this)
                                                        .setSmallIcon(R.mipmap.ic_launcher)
                                                        .setContentTitle(title)
                                                        .setContentText(message)
                                                        .setStyle(style)
                                                        .setDefaults(Notification.DEFAULT_ALL)
                                                        .setContentIntent(contentIntent)
                                                        .setAutoCancel(true)
                                                        .build());
    }
}
