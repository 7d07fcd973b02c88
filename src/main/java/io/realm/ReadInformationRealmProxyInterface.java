/*
 * Declares a string identifier accessor and an integer type accessor.
 */
package io.realm;

public interface ReadInformationRealmProxyInterface {

    String realmGet$identifier();

    void realmSet$identifier(String value);

    int realmGet$type();

    void realmSet$type(int value);

}
