/*
 * Realm record marking one information item as read, by id and kind. getUnreadCount compares a
 * list of ids against these records.
 */
package jp.lorvavo.arouse.resta.android.model.readInformation;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

public class ReadInformation extends RealmObject {

    /**
     * 既読した情報のID
     */
    private String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier(){
        return this.identifier;
    }

    /**
     * 既読した情報種別
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * 未読件数を取得
     */
    public static int getUnreadCount(InformationType type, List<String> informationIdArray) {
        int unreadCount = 0;

        // A null list returns 0 without opening a Realm.
        if (null == informationIdArray) return 0;

        Realm realm = Realm.getDefaultInstance();
        for (String id : informationIdArray) {
            RealmResults<ReadInformation> results = realm
                    .where(ReadInformation.class)
                    .equalTo("identifier", id)
                    .equalTo("type", Integer.valueOf(type.getType()))
                    .findAll();

            // An id counts as unread only if no record matches both the id and the kind code.
            // Example: ids a, b, c are checked as STORE, with a stored as STORE and b stored as
            // APP. The result is 2, and a repeated unread id is counted each time.
            if (0 < results.size()) continue;

            unreadCount += 1;
        }
        realm.close();

        return unreadCount;
    }
}
