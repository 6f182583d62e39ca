// Stand-in for Realm (in-memory, for the desktop JVM): the live result of a query or of a sorted
// list. It re-runs the query when the store has changed (always inside a write transaction, where
// plain models' field writes cannot be seen); its iterator walks a snapshot.
package io.realm;

import io.realm.internal.MemStore;
import io.realm.internal.OsList;
import io.realm.internal.Table;
import io.realm.internal.y_2;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {
    private final d_2 realm;
    private final Table table;          // null for a sorted list
    private final Predicate<y_2> where;
    private final OsList source;        // non-null for a sorted list
    private final List<Object[]> sorts; // {field, Sort}, applied in order
    private List<y_2> rows;
    private long version;

    RealmResults(d_2 realm, Table table, Predicate<y_2> where, OsList source, List<Object[]> sorts) {
        this.realm = realm;
        this.table = table;
        this.where = where;
        this.source = source;
        this.sorts = sorts;
    }

    private List<y_2> rows() {
        realm.D();
        synchronized (MemStore.class) {
            if (rows == null || version != MemStore.version || MemStore.inWrite()) {
                version = MemStore.version;
                rows = MemStore.select(table, where, source, sorts);
            }
            return rows;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) MemStore.obj(rows().get(index), realm);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        List<y_2> snapshot = new ArrayList<>(rows());
        return new Iterator<E>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < snapshot.size();
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                return (E) MemStore.obj(snapshot.get(next++), realm);
            }
        };
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        if (table != null) {
            table.col(field);
        }
        List<Object[]> s = new ArrayList<>(sorts);
        s.add(new Object[] {field, order});
        return new RealmResults<>(realm, table, where, source, s);
    }

    public boolean deleteAllFromRealm() {
        MemStore.checkWrite();
        List<y_2> all = new ArrayList<>(rows());
        for (y_2 r : all) {
            MemStore.delete(r);
        }
        return !all.isEmpty();
    }

    public boolean isLoaded() {
        return true;
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    public E last(E defaultValue) {
        int n = size();
        return n == 0 ? defaultValue : get(n - 1);
    }
}
