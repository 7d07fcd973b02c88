/*
 * Realm model of a user, stored with a primary-key identifier, an email, an auth flag and a point
 * count; currentUser returns the first stored User. The public setters and getters go through the
 * realmGet$/realmSet$ accessors of the proxy interface, which in this class read and write the
 * plain fields.
 */
package jp.lorvavo.arouse.resta.android.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject implements UserRealmProxyInterface {

    // ---------------
    // basic info.
    // ---------------

    @PrimaryKey
    private String user_identifier;

    private String email;

    private boolean is_auth;
    private int point;

    // ---------------
    // static.
    // ---------------

    public static User currentUser() {
        // Opens the default Realm and returns the first entry of its results for User.
        return Realm.getDefaultInstance().allObjects(User.class).first();
    }

    // ---------------
    // setter, getter
    // ---------------

    public void setUser_identifier(String user_identifier) {
        // Setters call realmSet$ instead of assigning the field, so a proxy that overrides the
        // accessor, as a Realm-managed object does, sees the write.
        realmSet$user_identifier(user_identifier);
    }
    public String getUser_identifier() {
        return realmGet$user_identifier();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }
    public String getEmail() {
        return realmGet$email();
    }

    public void setIs_auth(boolean is_auth) {
        realmSet$is_auth(is_auth);
    }
    /**
     * The getter is named after the field rather than getIs_auth.
     */
    public boolean is_auth() {
        return realmGet$is_auth();
    }

    public void setPoint(int point) {
        realmSet$point(point);
    }
    public int getPoint() {
        return realmGet$point();
    }

    // ---------------
    // realm accessors
    // ---------------

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public boolean realmGet$is_auth() {
        return this.is_auth;
    }

    @Override
    public int realmGet$point() {
        return this.point;
    }

    @Override
    public String realmGet$user_identifier() {
        return this.user_identifier;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$is_auth(boolean is_auth) {
        this.is_auth = is_auth;
    }

    @Override
    public void realmSet$point(int point) {
        this.point = point;
    }

    @Override
    public void realmSet$user_identifier(String user_identifier) {
        this.user_identifier = user_identifier;
    }
}
