/*
 * Receives the outcome of a JSON request: the response's data map on success, or an Error.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import java.util.Map;

public interface DataCallback {
    void onSuccess(Map data);
    void onFailure(Error error);
}
