/*
 * Describes a failed request for display: a title, a message, which buttons to offer, a StatusCode
 * and an optional link map. The no-argument form stands for a connectivity failure with fixed text
 * and retry-and-cancel buttons. APIClient also uses it for transport errors and for uploads it
 * could not save. The map form reads title, message, type and link from the data object of a
 * server response.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.util.TextUtils;

public class Error extends Exception {
    private String title;
    private String message;
    private ButtonType buttonType;
    private StatusCode statusCode;
    private Map<String, String> link;

    public Error() {
        title = "通信エラー";
        message = "ネットワークに接続されていません";

        buttonType = ButtonType.RETRY_AND_CANCEL;
        statusCode = StatusCode.NOT_CONNECTED_TO_INTERNET;
    }

    /**
     * A missing key leaves its field null, and a missing or unknown type becomes RETRY_AND_CANCEL.
     */
    public Error(Map dataMap, StatusCode statusCode) {
        this.title = (String)dataMap.get("title");
        this.message = (String)dataMap.get("message");
        this.buttonType = ButtonType.idOf((String)dataMap.get("type"));
        this.link = (Map)dataMap.get("link");

        this.statusCode = statusCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the display text stored here. Nothing is passed to Exception's own message.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * True only when the link map is non-null and non-empty.
     */
    public boolean hasLink() {
        return link != null && !link.isEmpty();
    }

    public Map<String, String> getLink() {
        return link;
    }

    public enum ButtonType {
        POSITIVE_ONLY("1"),
        RETRY_ONLY("2"),
        RETRY_AND_CANCEL("3");

        private String id;

        ButtonType(String code) {
            this.id = code;
        }

        /**
         * Matches the server's type code as text: "1" gives POSITIVE_ONLY and "2" gives
         * RETRY_ONLY. Any code that matches none of them falls back to RETRY_AND_CANCEL.
         */
        public static ButtonType idOf(String code) {
            ButtonType[] buttonTypes = ButtonType.values();

            for (ButtonType buttonType : buttonTypes) {
                if (TextUtils.equals(buttonType.id, code)) {
                    return buttonType;
                }
            }

            return RETRY_AND_CANCEL;
        }
    }
}
