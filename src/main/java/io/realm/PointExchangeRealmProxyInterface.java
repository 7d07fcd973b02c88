/*
 * Declares accessors for a record of string type, name and three URL fields, an integer order and
 * a list of PointExchangeRate entries.
 */
package io.realm;

import jp.lorvavo.arouse.resta.android.model.point.PointExchangeRate;

public interface PointExchangeRealmProxyInterface {

    String realmGet$type();

    void realmSet$type(String value);

    int realmGet$order();

    void realmSet$order(int value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$exchangeURL();

    void realmSet$exchangeURL(String value);

    String realmGet$helpURL();

    void realmSet$helpURL(String value);

    String realmGet$imageURL();

    void realmSet$imageURL(String value);

    /**
     * The rates are held as a RealmList of PointExchangeRate, linking each record to its rate
     * entries.
     */
    RealmList<PointExchangeRate> realmGet$rates();

    void realmSet$rates(RealmList<PointExchangeRate> value);

}
