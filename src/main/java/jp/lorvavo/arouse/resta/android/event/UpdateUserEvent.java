/*
 * Carries a single User, returned by its getter as the same reference passed to the constructor.
 */
package jp.lorvavo.arouse.resta.android.event;

import jp.lorvavo.arouse.resta.android.model.User;

public class UpdateUserEvent {

    private User user;


    public UpdateUserEvent(User user) {
        this.user = user;
    }


    public User getUser() {
        return this.user;
    }
}
