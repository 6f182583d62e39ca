// Stand-in for Realm (in-memory, for the desktop JVM): the table of one model class. Proxied
// models keep their cells in the rows; plain models (RealmObject subclasses with fields) are read
// and written through their fields by reflection.
package io.realm.internal;

import F2.a_2;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.function.Function;

public class Table {
    /** "Native pointer": the table's id in MemStore. */
    public long h;
    final Class<?> cls;
    final String[] names;
    /** J long, I int, F float, Z boolean, L Long, B Boolean, S String, D Date, T list, O other (plain). */
    final char[] types;
    final Field[] fields;                    // null for a proxied model
    final Function<a_2, Object> factory;     // null for a plain model
    final int pk;
    final LinkedHashMap<Long, y_2> rows = new LinkedHashMap<>();

    Table(Class<?> cls, String[] names, char[] types, Field[] fields, Function<a_2, Object> factory, int pk) {
        this.cls = cls;
        this.names = names;
        this.types = types;
        this.fields = fields;
        this.factory = factory;
        this.pk = pk;
    }

    /** Column index of a Realm field name. */
    public int col(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + cls.getSimpleName() + "'.");
    }

    /** The Realm class name (the model's simple name). */
    public String getClassName() {
        return cls.getSimpleName();
    }

    public y_2 getUncheckedRow(long key) {
        return MemStore.row(key);
    }

    Object conv(int c, Object x) {
        char ty = types[c];
        if (ty == 'T') {
            throw new IllegalArgumentException("'" + names[c] + "' is a list; write it through its RealmList.");
        }
        if (x == null) {
            if ("JIFZ".indexOf(ty) >= 0) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + names[c] + "' to null.");
            }
            return null;
        }
        switch (ty) {
            case 'J': case 'L': return ((Number) x).longValue();
            case 'I': return ((Number) x).intValue();
            case 'F': return ((Number) x).floatValue();
            case 'D': return x instanceof Date ? x : new Date(((Number) x).longValue());
            default: return x;
        }
    }

    // Construction-path writes (column, object key, value).
    public void r(long col, long key, Object value) { MemStore.row(key).set(col, value); }

    public void s(long col, long key) { MemStore.row(key).set(col, null); }

    public void t(long col, long key, String value) { MemStore.row(key).set(col, value); }

    public void p(long col, long key, Object value) { MemStore.row(key).set(col, value); }

    public void q(long col, long key, Object value) { MemStore.row(key).set(col, value); }

    /** checkImmutable: writes need a transaction. */
    public void a() { MemStore.checkWrite(); }

    public static void nativeSetTimestamp(long tablePtr, long col, long key, long millis, boolean isDefault) {
        MemStore.row(key).set(col, new Date(millis));
    }
}
