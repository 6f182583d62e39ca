// Stand-in for Realm (in-memory, for the desktop JVM): one row of a table (Realm's Row under the
// name the Java models use: o = getTable, C = getObjectKey, l/f/t/h/v = set long/string/null/
// float/boolean, k = getModelList).
package io.realm.internal;

import java.util.Date;

public class y_2 implements Row {
    final Table t;
    final long key;
    Object[] v;          // cells; for a plain model only its list cells are used
    Object obj;          // the plain model instance, or the last proxy handed out
    volatile boolean deleted;

    y_2(Table t, long key, Object[] v) {
        this.t = t;
        this.key = key;
        this.v = v;
    }

    public Object get(long col) {
        synchronized (MemStore.class) {
            if (deleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            int c = (int) col;
            return t.fields == null || t.types[c] == 'T' ? v[c] : MemStore.read(t.fields[c], obj);
        }
    }

    public void set(long col, Object value) {
        synchronized (MemStore.class) {
            MemStore.checkWrite();
            if (deleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            v[(int) col] = t.conv((int) col, value);
            MemStore.version++;
        }
    }

    public Table o() { return t; }

    public long C() { return key; }

    public void l(long col, Object value) { set(col, value); }

    public void f(long col, String value) { set(col, value); }

    public void t(long col) { set(col, null); }

    public void h(long col, Object value) { set(col, value); }

    public void v(long col, Object value) { set(col, value); }

    public OsList k(long col) { return (OsList) get(col); }

    @Override public Table getTable() { return t; }

    @Override public long getObjectKey() { return key; }

    @Override public void setString(long col, String value) { set(col, value); }

    @Override public void setLong(long col, long value) { set(col, value); }

    @Override public void setNull(long col) { set(col, null); }

    @Override public void setBoolean(long col, boolean value) { set(col, value); }

    @Override public void setDate(long col, Date value) { set(col, value); }

    @Override public OsList getModelList(long col) { return k(col); }
}
