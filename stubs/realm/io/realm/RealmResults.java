package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): live query results. Every
 * access runs the query again, so objects deleted or created later are seen.
 */
public final class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.find().get(location);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    /**
     * Throws IndexOutOfBoundsException when there are no results; it never returns null.
     */
    public E first() {
        List<E> found = query.find();
        if (found.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return found.get(0);
    }

    /**
     * Deletes every current result from the Realm; false when there was none.
     */
    public boolean deleteAllFromRealm() {
        Realm realm = query.getRealm();
        realm.checkInTransaction();
        List<E> found = query.find();
        for (E object : found) {
            realm.remove(object);
        }
        return !found.isEmpty();
    }
}
