package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): a to-many link field. One that
 * createObject set belongs to its Realm and is changed only inside a transaction; a new
 * RealmList() is a plain list.
 */
public final class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects = new ArrayList<E>();

    public RealmList() {
        this.realm = null;
    }

    RealmList(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void add(int location, E object) {
        if (realm != null) {
            realm.checkInTransaction();
        }
        objects.add(location, object);
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(realm, objects);
    }
}
