/*
 * Realm-stored coupon record that holds the coupon's name and the store that gives it. Both are
 * plain strings, set and read through accessors with no checks.
 */
package jp.lorvavo.arouse.resta.android.model.get;

import io.realm.RealmObject;

public class GetCoupon extends RealmObject {
    /**
     * クーポン名
     */
    private String name;

    // MARK: setter

    public void setName(String name) {
        this.name = name;
    }

    /**
     * クーポンがもらえる店舗名
     */
    private String store;

    // MARK: setter

    public void setStore (String store) {
        this.store = store;
    }

    // MARK: getter

    public String getName() {
        return this.name;
    }

    public String getStore() {
        return this.store;
    }
}
