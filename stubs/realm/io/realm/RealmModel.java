package io.realm;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): marker of the classes a Realm
 * stores.
 */
public interface RealmModel {
}
