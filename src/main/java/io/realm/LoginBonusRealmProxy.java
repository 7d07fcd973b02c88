/*
 * Maps the LoginBonus model onto a Realm table named class_LoginBonus, which holds three
 * non-nullable integer columns: now_point, get_point and next_point. initTable creates that table
 * when it is absent, and validateTable checks an existing one and returns the column indices the
 * proxy constructor needs. Each getter and setter first checks that the Realm is still valid, then
 * reads or writes the ProxyState row at those indices. The static helpers build managed rows from
 * JSON objects or streams, copy unmanaged objects in, or make detached copies out, and all of them
 * go through the interface accessors.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBonusRealmProxy extends LoginBonus
    implements RealmObjectProxy, LoginBonusRealmProxyInterface {

    /**
     * Holds the table column index of each field, resolved once per schema check so the accessors
     * never look columns up by name.
     */
    static final class LoginBonusColumnInfo extends ColumnInfo {

        public final long now_pointIndex;
        public final long get_pointIndex;
        public final long next_pointIndex;

        LoginBonusColumnInfo(String path, Table table) {
            // The map has three slots, one per field, and is keyed by the same names as the table
            // columns so lookups by field name resolve to these indices.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.now_pointIndex = getValidColumnIndex(path, table, "LoginBonus", "now_point");
            indicesMap.put("now_point", this.now_pointIndex);
            this.get_pointIndex = getValidColumnIndex(path, table, "LoginBonus", "get_point");
            indicesMap.put("get_point", this.get_pointIndex);
            this.next_pointIndex = getValidColumnIndex(path, table, "LoginBonus", "next_point");
            indicesMap.put("next_point", this.next_pointIndex);

            setIndicesMap(indicesMap);
        }
    }

    private final LoginBonusColumnInfo columnInfo;
    private final ProxyState proxyState;
    /**
     * The list is unmodifiable, so callers of getFieldNames cannot alter it; its order matches the
     * order in which initTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("now_point");
        fieldNames.add("get_point");
        fieldNames.add("next_point");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must really be a LoginBonusColumnInfo, as returned by validateTable, or the
     * cast throws ClassCastException.
     */
    LoginBonusRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (LoginBonusColumnInfo) columnInfo;
        this.proxyState = new ProxyState(LoginBonus.class);
    }

    @SuppressWarnings("cast")
    public int realmGet$now_point() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long, and the cast keeps only its low 32 bits, so a stored
        // 4294967297 reads back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.now_pointIndex);
    }

    public void realmSet$now_point(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Widening int to long is lossless, so any int written here reads back unchanged through
        // the getter.
        proxyState.getRow$realm().setLong(columnInfo.now_pointIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$get_point() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.get_pointIndex);
    }

    public void realmSet$get_point(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.get_pointIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$next_point() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.next_pointIndex);
    }

    public void realmSet$next_point(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.next_pointIndex, (long) value);
    }

    /**
     * Calling this on an existing table returns it untouched, so it never adds duplicate columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_LoginBonus")) {
            Table table = transaction.getTable("class_LoginBonus");
            // The false argument makes each column non-nullable, which is the same rule
            // validateTable later enforces.
            table.addColumn(RealmFieldType.INTEGER, "now_point", false);
            table.addColumn(RealmFieldType.INTEGER, "get_point", false);
            table.addColumn(RealmFieldType.INTEGER, "next_point", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_LoginBonus");
    }

    /**
     * Fails with RealmMigrationNeededException on the first mismatch it finds and otherwise
     * returns the column indices for the proxy constructor.
     */
    public static LoginBonusColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_LoginBonus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The LoginBonus class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_LoginBonus");
        // The count must be exactly 3, so an extra column fails here just as a missing one would.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map over the three columns so that each field below is checked by
        // name, whatever position its column holds.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved before the per-field checks because the nullability tests below
        // read them.
        final LoginBonusColumnInfo columnInfo = new LoginBonusColumnInfo(transaction.getPath(), table);

        // Each field is checked in the same order: present, then INTEGER, then not nullable.
        if (!columnTypes.containsKey("now_point")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'now_point' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("now_point") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'now_point' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.now_pointIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'now_point' does support null values in the existing Realm file. Use corresponding boxed type for field 'now_point' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("get_point")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'get_point' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("get_point") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'get_point' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.get_pointIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'get_point' does support null values in the existing Realm file. Use corresponding boxed type for field 'get_point' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("next_point")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'next_point' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("next_point") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'next_point' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.next_pointIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'next_point' does support null values in the existing Realm file. Use corresponding boxed type for field 'next_point' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_LoginBonus";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static LoginBonus createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Writes into a newly created row; each key that is present must be non-null, and absent
        // keys leave the column as createObject set it.
        LoginBonus obj = null;

            // A new row is created on every call, so calling this twice with the same JSON gives
            // two rows.
            obj = realm.createObject(LoginBonus.class);
            if (json.has("now_point")) {
                if (json.isNull("now_point")) {
                    // A null throws after the row has been created and may leave earlier fields
                    // already set on it.
                    throw new IllegalArgumentException("Trying to set non-nullable field now_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$now_point(json.getInt("now_point"));
                }
            }
            if (json.has("get_point")) {
                if (json.isNull("get_point")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field get_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$get_point(json.getInt("get_point"));
                }
            }
            if (json.has("next_point")) {
                if (json.isNull("next_point")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field next_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$next_point(json.getInt("next_point"));
                }
            }
        return obj;
    }

    @SuppressWarnings("cast")
    public static LoginBonus createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Reads one JSON object field by field, in whatever order the keys arrive in the stream.
        LoginBonus obj = realm.createObject(LoginBonus.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("now_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field now_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$now_point(reader.nextInt());
                }
            } else if (name.equals("get_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field get_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$get_point(reader.nextInt());
                }
            } else if (name.equals("next_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field next_point to null.");
                } else {
                    ((LoginBonusRealmProxyInterface) obj).realmSet$next_point(reader.nextInt());
                }
            } else {
                // Unknown keys and their values are skipped, so extra JSON members are ignored.
                reader.skipValue();
            }
        }
        // Only reached once every member has been read, which closes the object and leaves the
        // reader after it.
        reader.endObject();
        return obj;
    }

    public static LoginBonus copyOrUpdate(Realm realm, LoginBonus object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Rejects objects managed by a Realm on another thread, since their rows cannot be read
        // from this thread.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a Realm with the same path is returned as-is rather than
        // duplicated; unmanaged objects and plain LoginBonus instances fall through to copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row and copies the three integer fields across through the interface
     * getters and setters.
     */
    public static LoginBonus copy(Realm realm, LoginBonus newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        LoginBonus realmObject = realm.createObject(LoginBonus.class);
        // The source is cached against its new managed copy before the fields are filled in.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((LoginBonusRealmProxyInterface) realmObject).realmSet$now_point(((LoginBonusRealmProxyInterface) newObject).realmGet$now_point());
        ((LoginBonusRealmProxyInterface) realmObject).realmSet$get_point(((LoginBonusRealmProxyInterface) newObject).realmGet$get_point());
        ((LoginBonusRealmProxyInterface) realmObject).realmSet$next_point(((LoginBonusRealmProxyInterface) newObject).realmGet$next_point());
        return realmObject;
    }

    /**
     * Builds an unmanaged LoginBonus from a managed one and returns null past maxDepth or for null
     * input; the cache maps each source to its copy and the shallowest depth at which it was
     * filled.
     */
    public static LoginBonus createDetachedCopy(LoginBonus realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        LoginBonus standaloneObject;
        // With maxDepth 0, a call at depth 0 copies the object, while a call at depth 1 returns
        // null.
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmModel> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse the cached object, or refill it when it is reached again at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    // For example, an object cached at minDepth 1 and reached again at depth 2 is
                    // returned without rereading its fields.
                    return (LoginBonus) cachedObject.object;
                }
                standaloneObject = (LoginBonus) cachedObject.object;
                // An object cached at depth 2 and reached at depth 1 is refilled, and its minDepth
                // drops to 1.
                cachedObject.minDepth = currentDepth;
            } else {
                standaloneObject = new LoginBonus();
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
            }
            ((LoginBonusRealmProxyInterface) standaloneObject).realmSet$now_point(((LoginBonusRealmProxyInterface) realmObject).realmGet$now_point());
            ((LoginBonusRealmProxyInterface) standaloneObject).realmSet$get_point(((LoginBonusRealmProxyInterface) realmObject).realmGet$get_point());
            ((LoginBonusRealmProxyInterface) standaloneObject).realmSet$next_point(((LoginBonusRealmProxyInterface) realmObject).realmGet$next_point());
        } else {
            standaloneObject = null;
        }
        return standaloneObject;
    }

    @Override
    public String toString() {
        // Returns a placeholder rather than reading fields from an object that is no longer valid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // For now_point 3, get_point 1 and next_point 5, the result is LoginBonus =
        // [{now_point:3},{get_point:1},{next_point:5}].
        StringBuilder stringBuilder = new StringBuilder("LoginBonus = [");
        stringBuilder.append("{now_point:");
        stringBuilder.append(realmGet$now_point());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{get_point:");
        stringBuilder.append(realmGet$get_point());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{next_point:");
        stringBuilder.append(realmGet$next_point());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares (Realm path, table name and row
        // index), so equal proxies always hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR of its high and low halves; for a row
        // index of 5 the high half is 0, so this adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same proxy class, so a plain LoginBonus never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        LoginBonusRealmProxy aLoginBonus = (LoginBonusRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aLoginBonus.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aLoginBonus.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they point at the same row of the same table in the same
        // Realm file, whatever their field values.
        if (proxyState.getRow$realm().getIndex() != aLoginBonus.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
