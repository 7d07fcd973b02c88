package jp.lorvavo.arouse.resta.android.model.get;

import io.realm.RealmObject;

/**
 * Realm-stored stamp card got from a QR code, waiting to be shown. type holds a CardType name.
 */
public class GetStampCard extends RealmObject {

    /**
     * カードの種別
     */
    public enum CardType {
        NEW,
        CONTINUE
    }

    /**
     * カード名
     */
    private String name;

    // MARK: setter

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 新規か継続か（CardType.name()）
     */
    private String type;

    // MARK: setter

    public void setType(String type) {
        this.type = type;
    }

    // MARK: getter

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }
}
