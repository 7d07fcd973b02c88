/*
 * Names the server's numeric result codes: 0 for success and negative values for failures. It adds
 * -1000 for connectivity failures raised on the device.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

public enum StatusCode {
    SUCCESS                     ( 0),
    INVALID_PARAMETERS          (-1),
    NOT_PERMISSION              (-2),
    URL_NOT_FOUND               (-3),
    MAINTENANCE                 (-4),
    APPLICATION_VERSION         (-5),

    NOT_CONNECTED_TO_INTERNET   (-1000);

    private final int code;

    StatusCode(int code) {
        this.code = code;
    }

    /**
     * Does a linear search. For example, codeOf(-4) gives MAINTENANCE, while an unlisted code such
     * as 7 falls back to NOT_CONNECTED_TO_INTERNET.
     */
    public static StatusCode codeOf(int code) {
        StatusCode[] statusCodes = StatusCode.values();

        for (StatusCode statusCode : statusCodes) {
            if (statusCode.code == code) {
                return statusCode;
            }
        }

        return NOT_CONNECTED_TO_INTERNET;
    }
}
