package io.realm.exceptions;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): a stored table does not match
 * its model class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }
}
