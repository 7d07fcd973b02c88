/*
 * Receives the outcome of an image load: the loaded bitmap, or an Error.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onSuccess(Bitmap bitmap);
    void onFailure(Error error);
}
