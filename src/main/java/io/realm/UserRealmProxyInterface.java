package io.realm;

/**
 * Accessors for the user's identifier, e-mail, auth flag and point total. User implements it and
 * routes its public getters and setters through these methods.
 */
public interface UserRealmProxyInterface {

    String realmGet$user_identifier();

    void realmSet$user_identifier(String value);

    String realmGet$email();

    void realmSet$email(String value);

    boolean realmGet$is_auth();

    void realmSet$is_auth(boolean value);

    int realmGet$point();

    void realmSet$point(int value);

}
