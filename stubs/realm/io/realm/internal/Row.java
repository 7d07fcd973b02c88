package io.realm.internal;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): one row of a Table. Once its
 * object is deleted the row is detached and reading or writing it throws IllegalStateException.
 */
public class Row {

    private final Table table;
    private final long[] values;
    private long index;
    private boolean attached = true;

    Row(Table table, long index, int columnCount) {
        this.table = table;
        this.index = index;
        this.values = new long[columnCount];
    }

    public long getLong(long columnIndex) {
        checkAttached();
        return values[(int) columnIndex];
    }

    public void setLong(long columnIndex, long value) {
        checkAttached();
        values[(int) columnIndex] = value;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return attached;
    }

    void setIndex(long index) {
        this.index = index;
    }

    void detach() {
        attached = false;
    }

    private void checkAttached() {
        if (!attached) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
    }
}
