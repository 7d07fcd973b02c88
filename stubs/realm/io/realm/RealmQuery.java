package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): equality conditions on named
 * fields over a live list of stored objects. A field is read through its realmGet$ accessor where
 * the object has one (proxies, User), else from the declared field.
 */
public final class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final List<E> source;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, List<E> source) {
        this.realm = realm;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    Realm getRealm() {
        return realm;
    }

    /**
     * Runs the query now over the source as it is.
     */
    List<E> find() {
        List<E> found = new ArrayList<E>();
        for (E object : source) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return found;
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fieldNames.size(); i++) {
            Object value = read(object, fieldNames.get(i));
            Object expected = values.get(i);
            if (expected == null ? value != null : !expected.equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static Object read(Object object, String fieldName) {
        try {
            try {
                Method getter = object.getClass().getMethod("realmGet$" + fieldName);
                return getter.invoke(object);
            } catch (NoSuchMethodException e) {
                for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        return field.get(object);
                    } catch (NoSuchFieldException ignored) {
                        // declared further up
                    }
                }
                throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
