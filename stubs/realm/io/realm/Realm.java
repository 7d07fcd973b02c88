package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library). One store per configuration
 * path, shared by every getDefaultInstance() call and lost when the process ends. LoginBonus and
 * RewardBonus are stored as their committed proxies over table rows (DefaultRealmModuleMediator);
 * every other model as the plain object createObject made. Changes are seen at once; commit and
 * cancel only end the transaction and nothing is rolled back. Each getDefaultInstance() takes a
 * reference that close() gives back; with none left the instance is closed (the store is kept)
 * until the next getDefaultInstance().
 */
public final class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> realms = new HashMap<String, Realm>();

    private final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    private final Map<Class<?>, List<RealmModel>> objects = new HashMap<Class<?>, List<RealmModel>>();
    private boolean inTransaction;
    private int references;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        transaction = new ImplicitTransaction(getPath());
        for (Class<? extends RealmModel> clazz : DefaultRealmModuleMediator.getModelClasses()) {
            DefaultRealmModuleMediator.createTable(clazz, transaction);
            columnInfos.put(clazz, DefaultRealmModuleMediator.validateTable(clazz, transaction));
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        Realm realm = realms.get(defaultConfiguration.getPath());
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            realms.put(defaultConfiguration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        checkIfValid();
        references--;
    }

    @Override
    protected void checkIfValid() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Ends the transaction also when execute throws, and rethrows what it threw.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    public <E extends RealmModel> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, objectsOf(clazz));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        checkInTransaction();
        E object;
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo != null) {
            object = (E) DefaultRealmModuleMediator.newInstance(clazz, columnInfo);
            Table table = transaction.getTable(DefaultRealmModuleMediator.getTableName(clazz));
            ProxyState proxyState = ((RealmObjectProxy) object).realmGet$proxyState();
            proxyState.setRealm$realm(this);
            proxyState.setRow$realm(table.getUncheckedRow(table.addEmptyRow()));
        } else {
            object = newPlainObject(clazz);
        }
        objectsOf(clazz).add(object);
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        List<? extends RealmModel> stored = objectsOf(clazz);
        while (!stored.isEmpty()) {
            remove(stored.get(stored.size() - 1));
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The live list of the class's stored objects: it is never replaced, so queries over it see
     * every later change.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmModel> List<E> objectsOf(Class<E> clazz) {
        List<RealmModel> stored = objects.get(clazz);
        if (stored == null) {
            stored = new ArrayList<RealmModel>();
            objects.put(clazz, stored);
        }
        return (List<E>) stored;
    }

    /**
     * Drops a stored object; a proxy's row leaves its table, so the proxy becomes invalid.
     */
    void remove(RealmModel object) {
        for (List<RealmModel> stored : objects.values()) {
            for (Iterator<RealmModel> it = stored.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                }
            }
        }
        if (object instanceof RealmObjectProxy) {
            Row row = ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm();
            row.getTable().moveLastOver(row.getIndex());
        }
    }

    /**
     * A new instance whose RealmList fields are set to empty lists of this Realm.
     */
    private <E extends RealmModel> E newPlainObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == RealmList.class && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            field.set(object, new RealmList<RealmModel>(this));
                        }
                    }
                }
            }
            return object;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }
}
