/*
 * Realm-stored single exchange rate: an identifier, the points consumed and the money obtained for
 * them. Each one is an element of PointExchange's rates list.
 */
package jp.lorvavo.arouse.resta.android.model.point;

import io.realm.RealmObject;

public class PointExchangeRate extends RealmObject {

    /**
     * ID
     */
    private String identifier;

    // MARK: setter

    public void setIdentifier (String identifier) {
        this.identifier = identifier;
    }

    /**
     * 消費ポイント
     */
    private int point;

    // MARK: setter

    public void setPoint (int point) {
        // point and money are plain ints; nothing here checks that either is positive.
        this.point = point;
    }

    /**
     * 獲得金額
     */
    private int money;

    // MARK: setter

    public void setMoney (int money) {
        this.money = money;
    }

    // MARK: getter

    public String getIdentifier() {
        return this.identifier;
    }

    public int getPoint() {
        return this.point;
    }

    public int getMoney() {
        return this.money;
    }
}
