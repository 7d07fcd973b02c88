/*
 * Stores RewardBonus objects in a Realm table named class_RewardBonus, which has two non-nullable
 * integer columns, now_point and get_point. initTable creates the table when it is missing, and
 * validateTable checks an existing table. validateTable also returns the column indices that the
 * proxy constructor needs, so every instance accessor reads or writes its row through those
 * indices after checking that its Realm is still valid. The static factories create a new managed
 * row first and then fill it from a JSONObject, a JsonReader or another RewardBonus. hashCode and
 * equals identify an object by Realm path, table name and row index, not by field values.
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

import jp.lorvavo.arouse.resta.android.model.bonus.RewardBonus;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardBonusRealmProxy extends RewardBonus
        implements RealmObjectProxy, RewardBonusRealmProxyInterface {

    /**
     * Looks up each field's column index in the given table by class and field name, and registers
     * the name-to-index map with the ColumnInfo base through setIndicesMap.
     */
    static final class RewardBonusColumnInfo extends ColumnInfo {

        public final long now_pointIndex;
        public final long get_pointIndex;

        RewardBonusColumnInfo(String path, Table table) {
            // The capacity of 2 matches the two persisted fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.now_pointIndex = getValidColumnIndex(path, table, "RewardBonus", "now_point");
            indicesMap.put("now_point", this.now_pointIndex);
            this.get_pointIndex = getValidColumnIndex(path, table, "RewardBonus", "get_point");
            indicesMap.put("get_point", this.get_pointIndex);

            setIndicesMap(indicesMap);
        }

    }
    /**
     * Field names in column order, wrapped as unmodifiable so that the list returned by
     * getFieldNames cannot be changed by callers.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("now_point");
        fieldNames.add("get_point");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private final RewardBonusColumnInfo columnInfo;
    private final ProxyState proxyState;

    RewardBonusRealmProxy(ColumnInfo columnInfo) {
        // The cast assumes the caller passes the RewardBonusColumnInfo built by validateTable; any
        // other ColumnInfo subclass throws ClassCastException here.
        this.columnInfo = (RewardBonusColumnInfo) columnInfo;
        // Every accessor below dereferences the Realm and row held by this state, so they only
        // work once it holds both.
        this.proxyState = new ProxyState(RewardBonus.class);
    }

    /**
     * The column stores a long and the cast narrows it to int, keeping the low 32 bits; a stored
     * 4294967297 (2^32 + 1) reads back as 1.
     */
    @SuppressWarnings("cast")
    public int realmGet$now_point() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.now_pointIndex);
    }

    /**
     * Widening int to long always fits, so the setter never loses data; the validity check runs
     * before the write.
     */
    public void realmSet$now_point(int value) {
        proxyState.getRealm$realm().checkIfValid();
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

    /**
     * Only a missing table is given columns; an existing table is returned as is, without checking
     * its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RewardBonus")) {
            Table table = transaction.getTable("class_RewardBonus");
            table.addColumn(RealmFieldType.INTEGER, "now_point", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "get_point", Table.NOT_NULLABLE);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RewardBonus");
    }

    /**
     * The checks run in this order: the table exists, it has exactly two columns, and then for
     * each field the column is present, has type INTEGER and is not nullable. The first failure
     * throws RealmMigrationNeededException. For example, a table with a third column fails at the
     * count check before any name is examined.
     */
    public static RewardBonusColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RewardBonus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RewardBonus class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RewardBonus");
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The fixed bound of 2 is valid only because the count check above has already passed.
        for (long i = 0; i < 2; i++) {
           columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability tests below need its column
        // indices.
        final RewardBonusColumnInfo columnInfo = new RewardBonusColumnInfo(transaction.getPath(), table);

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

        return columnInfo;
    }

    public static String getTableName() {
        return "class_RewardBonus";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row first, then sets only the keys present in the JSON, so absent keys
     * keep the new row's defaults. An explicit null throws IllegalArgumentException after the row
     * already exists. getInt throws JSONException for a value it cannot turn into an int.
     */
    @SuppressWarnings("cast")
    public static RewardBonus createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RewardBonus obj = realm.createObject(RewardBonus.class);
        if (json.has("now_point")) {
            if (json.isNull("now_point")) {
                throw new IllegalArgumentException("Trying to set non-nullable field now_point to null.");
            } else {
                ((RewardBonusRealmProxyInterface) obj).realmSet$now_point(json.getInt("now_point"));
            }
        }
        if (json.has("get_point")) {
            if (json.isNull("get_point")) {
                throw new IllegalArgumentException("Trying to set non-nullable field get_point to null.");
            } else {
                ((RewardBonusRealmProxyInterface) obj).realmSet$get_point(json.getInt("get_point"));
            }
        }
        return obj;
    }

    /**
     * Reads exactly one JSON object into a newly created row. Unknown names are skipped, and a
     * repeated name overwrites the earlier value. A null value is consumed with skipValue before
     * throwing, and the object created at the start has already been added by then.
     */
    @SuppressWarnings("cast")
    public static RewardBonus createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RewardBonus obj = realm.createObject(RewardBonus.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("now_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field now_point to null.");
                } else {
                    ((RewardBonusRealmProxyInterface) obj).realmSet$now_point(reader.nextInt());
                }
            } else if (name.equals("get_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field get_point to null.");
                } else {
                    ((RewardBonusRealmProxyInterface) obj).realmSet$get_point(reader.nextInt());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Objects whose Realm belongs to another thread are rejected. Objects already managed by a
     * Realm with the same path are returned unchanged. Everything else is copied, including plain
     * instances and proxies without a Realm.
     */
    public static RewardBonus copyOrUpdate(Realm realm, RewardBonus object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a fresh managed row and records source-to-copy in the cache before copying both int
     * fields through the accessor interface.
     */
    public static RewardBonus copy(Realm realm, RewardBonus newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RewardBonus realmObject = realm.createObject(RewardBonus.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RewardBonusRealmProxyInterface) realmObject).realmSet$now_point(((RewardBonusRealmProxyInterface) newObject).realmGet$now_point());
        ((RewardBonusRealmProxyInterface) realmObject).realmSet$get_point(((RewardBonusRealmProxyInterface) newObject).realmGet$get_point());
        return realmObject;
    }

    /**
     * Returns null when the depth is exceeded or the input is null. The cache maps each managed
     * object to its standalone copy and the smallest depth at which that copy was made. Reaching
     * it again at the same or a greater depth reuses the copy as is. Reaching it at a smaller
     * depth refreshes the same copy and lowers minDepth; for example, an object cached at depth 3
     * and met at depth 1 gets minDepth 1 and its fields rewritten.
     */
    public static RewardBonus createDetachedCopy(RewardBonus realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        RewardBonus standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }

        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (RewardBonus) cachedObject.object;
            } else {
                standaloneObject = (RewardBonus) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new RewardBonus();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((RewardBonusRealmProxyInterface) standaloneObject).realmSet$now_point(((RewardBonusRealmProxyInterface) realmObject).realmGet$now_point());
        ((RewardBonusRealmProxyInterface) standaloneObject).realmSet$get_point(((RewardBonusRealmProxyInterface) realmObject).realmGet$get_point());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // A deleted or closed-Realm object yields the placeholder instead of failing in the
        // accessors. Otherwise the output looks like RewardBonus = [{now_point:10},{get_point:5}].
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RewardBonus = [");
        stringBuilder.append("{now_point:");
        stringBuilder.append(realmGet$now_point());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{get_point:");
        stringBuilder.append(realmGet$get_point());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values that equals compares, starting from 17 and multiplying by 31 at
     * each step. The long row index is folded to an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match, so a plain RewardBonus that is not a proxy never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RewardBonusRealmProxy aRewardBonus = (RewardBonusRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRewardBonus.proxyState.getRealm$realm().getPath();
        // A null-safe comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRewardBonus.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aRewardBonus.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
