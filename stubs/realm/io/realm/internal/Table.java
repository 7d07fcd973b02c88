package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): a table of integer columns whose
 * rows live in memory.
 */
public class Table {

    public static final boolean NOT_NULLABLE = false;

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final List<Row> rows = new ArrayList<Row>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    /**
     * No key is enforced; "" means none.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * -1 when there is no column of that name.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    /**
     * Adds a row with every column 0 and returns its index.
     */
    public long addEmptyRow() {
        rows.add(new Row(this, rows.size(), columnNames.size()));
        return rows.size() - 1;
    }

    public Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    /**
     * Removes the row at that index: it is detached, and the last row takes its index.
     */
    public void moveLastOver(long index) {
        Row removed = rows.get((int) index);
        Row last = rows.remove(rows.size() - 1);
        if (last != removed) {
            rows.set((int) index, last);
            last.setIndex(index);
        }
        removed.detach();
    }
}
