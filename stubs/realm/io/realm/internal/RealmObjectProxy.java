package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): a model object backed by a table
 * row.
 */
public interface RealmObjectProxy extends RealmModel {

    ProxyState realmGet$proxyState();

    /**
     * A detached copy and the depth it was first made at.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
