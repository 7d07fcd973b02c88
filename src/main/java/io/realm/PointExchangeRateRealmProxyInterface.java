/*
 * Declares point and money integer accessors plus a string identifier accessor.
 */
package io.realm;

public interface PointExchangeRateRealmProxyInterface {

    int realmGet$point();

    void realmSet$point(int value);

    String realmGet$identifier();

    void realmSet$identifier(String value);

    int realmGet$money();

    void realmSet$money(int value);

}
