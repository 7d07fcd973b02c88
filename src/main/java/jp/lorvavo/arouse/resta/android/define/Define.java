/*
 * Shared constants: intent extra keys for notification and scheme data, the password length bounds
 * of 4 and 12, and the nickname length limit of 20.
 */
package jp.lorvavo.arouse.resta.android.define;

public interface Define {

    String         NOTIFICATION_PARAM_ID_KEY  = "notification_id";
    String         NOTIFICATION_PARAM_URL_KEY = "notification_url";
    String         SCHEME_PATH_KEY            = "scheme_url";

    String SUPPORT_MAIL_ADDRESS = "support@mail.example";

    int PASSWORD_MIN_LENGTH = 4;
    int PASSWORD_MAX_LENGTH = 12;

    int NICKNAME_MAX_LENGTH = 20;


}
