/*
 * Reports how a registration flow ended: its RegisterParams on success, a cancel, or a failure.
 */
package jp.lorvavo.arouse.resta.android.util.facebook;

import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;

public interface Callback {
    void onSuccess(RegisterParams params);
    void onCancel();
    void onFailure();
}
