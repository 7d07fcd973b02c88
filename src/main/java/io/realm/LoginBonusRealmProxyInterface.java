/*
 * Declares integer accessors for the LoginBonus fields, which the proxy and its helpers call
 * through.
 */
package io.realm;

public interface LoginBonusRealmProxyInterface {

    int realmGet$now_point();

    void realmSet$now_point(int value);

    int realmGet$get_point();

    void realmSet$get_point(int value);

    int realmGet$next_point();

    void realmSet$next_point(int value);

}
