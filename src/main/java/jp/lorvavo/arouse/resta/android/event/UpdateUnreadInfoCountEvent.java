/*
 * Carries one unread count, fixed at construction and exposed only through its getter.
 */
package jp.lorvavo.arouse.resta.android.event;

public class UpdateUnreadInfoCountEvent {

    private int unreadCount;


    public UpdateUnreadInfoCountEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }


    public int getUnreadCount() {
        return unreadCount;
    }
}
