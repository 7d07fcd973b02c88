package io.realm;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): column types of a table. Only
 * the type the committed proxies use.
 */
public enum RealmFieldType {
    INTEGER
}
