package io.realm;

import io.realm.internal.Row;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): the Realm and table row behind
 * one proxy object. Realm sets both when it creates the proxy.
 */
public final class ProxyState {

    private final Class<? extends RealmModel> clazz;
    private BaseRealm realm;
    private Row row;

    public ProxyState(Class<? extends RealmModel> clazz) {
        this.clazz = clazz;
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
