// Stand-in for Realm (in-memory, for the desktop JVM): the process-wide store behind every Realm
// instance. Tables of rows, global object keys, one write lock (one writer thread at a time),
// rollback by a snapshot taken at beginTransaction, a version counter that keeps RealmResults
// live, and reset() for tests.
package io.realm.internal;

import F2.a_2;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.d_2;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Unlike Realm, which keeps a file per configuration and takes its schema from generated proxies,
 * one store serves every Realm instance in the process, any concrete RealmModel class gets a table
 * by reflection over its fields on first use, object keys come from one counter shared by all
 * tables rather than one per table, and a cancelled write is undone by restoring a copy taken at
 * begin.
 */
public final class MemStore {
    /** Set by Realm.init(Context); reset() leaves it as it is. */
    public static volatile boolean initialized;
    /** Bumped by every change; read and written under the MemStore.class monitor. */
    public static long version;
    /** Bumped by reset(): Realm instances of an older epoch are closed. */
    public static volatile long epoch;

    private static Thread writer;
    private static Snap undo;
    private static long nextKey = 1;
    private static long nextTable = 1;
    private static final Map<Class<?>, Object[]> proxies = new HashMap<>();
    private static final Map<Class<?>, Table> tables = new LinkedHashMap<>();
    private static final Map<Long, y_2> keys = new HashMap<>();
    private static final Map<Object, a_2> plain = new IdentityHashMap<>();

    private MemStore() {
    }

    /** Registers the proxy of an abstract model. Schema: "name T,..." in column order, '!' marks the key. */
    public static synchronized void proxy(Class<?> model, Function<a_2, Object> factory, String schema) {
        proxies.put(model, new Object[] {factory, schema});
    }

    /** Drops all data and write state (for tests); objects and Realm instances from before become invalid. */
    public static synchronized void reset() {
        for (Table t : tables.values()) {
            for (y_2 r : t.rows.values()) {
                r.deleted = true;
            }
        }
        tables.clear();
        keys.clear();
        plain.clear();
        undo = null;
        writer = null;
        epoch++;
        version++;
        MemStore.class.notifyAll();
    }

    // ---- transactions ----

    public static synchronized void begin() {
        Thread me = Thread.currentThread();
        if (writer == me) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        while (writer != null) {
            try {
                MemStore.class.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        writer = me;
        undo = snapshot();
    }

    public static synchronized void commit() {
        own();
        end();
    }

    public static synchronized void cancel() {
        own();
        restore(undo);
        end();
    }

    private static void own() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void end() {
        undo = null;
        writer = null;
        version++;
        MemStore.class.notifyAll();
    }

    public static synchronized boolean inWrite() {
        return writer == Thread.currentThread();
    }

    public static synchronized void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- schema ----

    public static synchronized Table table(Class<?> cls) {
        Table t = tables.get(cls);
        if (t != null) {
            return t;
        }
        Object[] p = proxies.get(cls);
        if (p != null) {
            String[] cols = ((String) p[1]).split(",");
            String[] names = new String[cols.length];
            char[] types = new char[cols.length];
            int pk = -1;
            for (int i = 0; i < cols.length; i++) {
                String[] nt = cols[i].trim().split(" ");
                names[i] = nt[0];
                types[i] = nt[1].charAt(0);
                pk = nt[1].endsWith("!") ? i : pk;
            }
            @SuppressWarnings("unchecked")
            Function<a_2, Object> factory = (Function<a_2, Object>) p[0];
            t = new Table(cls, names, types, null, factory, pk);
        } else {
            if (!RealmModel.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers())) {
                throw new IllegalArgumentException(cls.getName() + " is not part of the schema for this Realm.");
            }
            List<Field> fs = new ArrayList<>();
            fields(cls, fs);
            String[] names = new String[fs.size()];
            char[] types = new char[fs.size()];
            int pk = -1;
            for (int i = 0; i < names.length; i++) {
                Field f = fs.get(i);
                names[i] = f.getName();
                types[i] = io.realm.RealmList.class.isAssignableFrom(f.getType()) ? 'T' : 'O';
                pk = f.isAnnotationPresent(PrimaryKey.class) ? i : pk;
            }
            t = new Table(cls, names, types, fs.toArray(new Field[0]), null, pk);
        }
        t.h = nextTable++;
        tables.put(cls, t);
        return t;
    }

    /** The table of a class by its Realm class name, or null if no model of that name is known yet. */
    public static synchronized Table table(String className) {
        for (Class<?> c : proxies.keySet()) {
            if (c.getSimpleName().equals(className)) {
                return table(c);
            }
        }
        for (Class<?> c : tables.keySet()) {
            if (c.getSimpleName().equals(className)) {
                return tables.get(c);
            }
        }
        return null;
    }

    private static void fields(Class<?> c, List<Field> out) {
        if (c == null || c == Object.class || c == RealmObject.class) {
            return;
        }
        fields(c.getSuperclass(), out);
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                f.setAccessible(true);
                out.add(f);
            }
        }
    }

    // ---- objects ----

    public static synchronized y_2 row(long key) {
        y_2 r = keys.get(key);
        if (r == null) {
            throw new IllegalArgumentException("No object with key " + key + ".");
        }
        return r;
    }

    /** The proxy state of a managed object (plain models: kept here), or null if unmanaged. */
    public static synchronized a_2 state(Object o) {
        a_2 s = plain.get(o);
        return s != null || !(o instanceof RealmObjectProxy) ? s : ((RealmObjectProxy) o).realmGet$proxyState();
    }

    public static synchronized boolean isLive(Object o) {
        a_2 s = state(o);
        return s != null && !((y_2) s.c).deleted && !((d_2) s.d).isClosed();
    }

    /** The object of a row for a Realm instance: one proxy per row and instance; a plain model is its own object. */
    public static synchronized Object obj(y_2 r, d_2 realm) {
        if (r.t.fields != null) {
            a_2 s = plain.get(r.obj);
            s.d = s.realm = realm;
            return r.obj;
        }
        if (r.obj == null || ((RealmObjectProxy) r.obj).realmGet$proxyState().d != realm) {
            r.obj = r.t.factory.apply(new a_2(r, realm));
        }
        return r.obj;
    }

    public static synchronized Object create(Class<?> cls, d_2 realm, boolean withKey, Object key) {
        return obj(newObject(cls, realm, withKey, key), realm);
    }

    private static y_2 newObject(Class<?> cls, d_2 realm, boolean withKey, Object key) {
        checkWrite();
        Table t = table(cls);
        if (withKey != t.pk >= 0) {
            throw new IllegalStateException(cls.getSimpleName() + (withKey ? " has no primary key."
                    : " has a primary key: use createObject(Class, Object)."));
        }
        if (withKey && find(t, key) != null) {
            // Real Realm throws RealmPrimaryKeyConstraintException for a duplicate key; this stub
            // throws IllegalArgumentException with the same message, so code that catches the
            // Realm exception type will not see it.
            throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + cls.getSimpleName() + ".");
        }
        Object[] v = new Object[t.types.length];
        for (int c = 0; c < v.length; c++) {
            switch (t.types[c]) {
                case 'J': v[c] = 0L; break;
                case 'I': v[c] = 0; break;
                case 'F': v[c] = 0f; break;
                case 'Z': v[c] = false; break;
                case 'T': v[c] = new OsList(); break;
                default: break;
            }
        }
        y_2 r = new y_2(t, nextKey++, v);
        if (t.fields != null) {
            try {
                // A plain model with a proxy class (as real Realm makes for every model) is managed as that proxy.
                Class<?> made = cls == app.event.Dvir.class ? io.realm.app_event_DvirRealmProxy.class : cls;
                Constructor<?> k = made.getDeclaredConstructor();
                k.setAccessible(true);
                r.obj = k.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot instantiate " + cls.getName(), e);
            }
            plain.put(r.obj, new a_2(r, realm));
            for (int c = 0; c < v.length; c++) {
                if (t.types[c] == 'T') {
                    write(t.fields[c], r.obj, ((OsList) v[c]).view());
                }
            }
            if (withKey) {
                write(t.fields[t.pk], r.obj, key);
            }
        } else if (withKey) {
            v[t.pk] = t.conv(t.pk, key);
        }
        t.rows.put(r.key, r);
        keys.put(r.key, r);
        version++;
        return r;
    }

    private static y_2 find(Table t, Object key) {
        for (y_2 r : t.rows.values()) {
            if (cmp(r.get(t.pk), key) == 0) {
                return r;
            }
        }
        return null;
    }

    /** copyToRealm / copyToRealmOrUpdate of a plain model (managed objects come back as they are). */
    public static synchronized Object copy(Object o, d_2 realm, boolean update) {
        checkWrite();
        if (o == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (state(o) != null) {
            return o;
        }
        Table t = table(o.getClass());
        if (update && t.pk < 0) {
            throw new IllegalArgumentException(o.getClass().getSimpleName() + " has no primary key; it cannot be updated.");
        }
        Object key = t.pk >= 0 ? read(t.fields[t.pk], o) : null;
        y_2 r = update ? find(t, key) : null;
        if (r == null) {
            r = newObject(o.getClass(), realm, t.pk >= 0, key);
        }
        for (int c = 0; c < t.names.length; c++) {
            Object val = read(t.fields[c], o);
            if (t.types[c] == 'T') {
                List<Object> items = val == null ? new ArrayList<>() : new ArrayList<Object>((List<?>) val);
                OsList os = (OsList) r.v[c];
                os.rows.clear();
                for (Object e : items) {
                    os.rows.add(rowOf(e, realm, update));
                }
            } else if (c != t.pk) {
                // Real copyToRealm also copies linked objects into the Realm along with the
                // object; here only list cells are walked, and any other field, including a link
                // to another model, is set to the same Java reference, which stays unmanaged.
                write(t.fields[c], r.obj, val);
            }
        }
        version++;
        return obj(r, realm);
    }

    /** The row of a list element; an unmanaged element is copied in first. */
    public static synchronized y_2 rowOf(Object e, d_2 realm, boolean update) {
        if (e == null) {
            throw new IllegalArgumentException("RealmList does not accept null values.");
        }
        a_2 s = state(e);
        y_2 r = (y_2) (s != null ? s : state(copy(e, realm, update))).c;
        if (r.deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        return r;
    }

    /** Deletes a row and unlinks it from every list. */
    public static synchronized void delete(y_2 r) {
        checkWrite();
        if (r.deleted) {
            return;
        }
        r.deleted = true;
        r.t.rows.remove(r.key);
        keys.remove(r.key);
        // Real Realm also clears single-object links that point at a deleted object; this stub
        // removes it only from list cells, so a field of a plain model that refers to it still
        // holds the deleted object.
        for (Table t : tables.values()) {
            for (y_2 o : t.rows.values()) {
                for (int c = 0; c < t.types.length; c++) {
                    if (t.types[c] == 'T') {
                        ((OsList) o.v[c]).rows.removeIf(x -> x == r);
                    }
                }
            }
        }
        version++;
    }

    public static synchronized void deleteAll() {
        checkWrite();
        for (Table t : tables.values()) {
            for (y_2 r : t.rows.values()) {
                r.deleted = true;
            }
            t.rows.clear();
        }
        keys.clear();
        version++;
    }

    // ---- queries ----

    /** Rows of a table passing the filter, or the live rows of a list; then sorted (stable, in order). */
    public static synchronized List<y_2> select(Table t, Predicate<y_2> where, OsList src, List<Object[]> sorts) {
        List<y_2> out = new ArrayList<>();
        for (y_2 r : src != null ? src.rows : t.rows.values()) {
            if (!r.deleted && (where == null || where.test(r))) {
                out.add(r);
            }
        }
        for (Object[] s : sorts) {
            String f = (String) s[0];
            Comparator<y_2> c = (a, b) -> cmp(a.get(a.t.col(f)), b.get(b.t.col(f)));
            out.sort(s[1] == Sort.DESCENDING ? c.reversed() : c);
        }
        return out;
    }

    private static Object norm(Object x) {
        if (x instanceof Date) {
            return ((Date) x).getTime();
        }
        if (x instanceof Float || x instanceof Double) {
            return ((Number) x).doubleValue();
        }
        return x instanceof Number ? (Object) ((Number) x).longValue() : x;
    }

    /** Compares two cell values: numbers and dates by value, null first. */
    @SuppressWarnings("unchecked")
    public static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() != b.getClass()) {
            throw new IllegalArgumentException("Type mismatch: " + a.getClass().getSimpleName() + " and " + b.getClass().getSimpleName() + ".");
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    // ---- fields of plain models ----

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object val) {
        Class<?> ty = f.getType();
        if (val instanceof Number) {
            Number n = (Number) val;
            val = ty == long.class || ty == Long.class ? (Object) n.longValue() : ty == int.class || ty == Integer.class ? (Object) n.intValue() : val;
        }
        try {
            f.set(o, val);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- rollback ----

    private static final class Snap {
        final Map<Table, List<y_2>> rows = new HashMap<>();
        final Map<y_2, Object[]> vals = new HashMap<>();
        final Map<OsList, List<y_2>> lists = new HashMap<>();
    }

    private static Snap snapshot() {
        Snap s = new Snap();
        for (Table t : tables.values()) {
            s.rows.put(t, new ArrayList<>(t.rows.values()));
            for (y_2 r : t.rows.values()) {
                Object[] vals = r.v.clone();
                for (int c = 0; c < vals.length; c++) {
                    if (t.types[c] == 'T') {
                        s.lists.put((OsList) r.v[c], new ArrayList<>(((OsList) r.v[c]).rows));
                    }
                    if (t.fields != null) {
                        vals[c] = read(t.fields[c], r.obj);
                    }
                }
                s.vals.put(r, vals);
            }
        }
        return s;
    }

    private static void restore(Snap s) {
        keys.clear();
        for (Table t : tables.values()) {
            for (y_2 r : t.rows.values()) {
                r.deleted = true;
            }
            t.rows.clear();
            for (y_2 r : s.rows.getOrDefault(t, new ArrayList<>())) {
                r.deleted = false;
                t.rows.put(r.key, r);
                keys.put(r.key, r);
            }
        }
        s.vals.forEach((r, vals) -> {
            if (r.t.fields == null) {
                r.v = vals;
            } else {
                for (int c = 0; c < vals.length; c++) {
                    write(r.t.fields[c], r.obj, vals[c]);
                }
            }
        });
        s.lists.forEach((os, l) -> {
            os.rows.clear();
            os.rows.addAll(l);
        });
    }
}
