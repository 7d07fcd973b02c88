package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): base class of the app's models.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * True for a table-backed proxy whose row is still stored; false once it is deleted, and for
     * every plain object.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (!(object instanceof RealmObjectProxy)) {
            return false;
        }
        Row row = ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm();
        return row != null && row.isAttached();
    }
}
