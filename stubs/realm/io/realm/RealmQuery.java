// Stand-in for Realm (in-memory, for the desktop JVM): a query is a tree of predicates over rows
// (OR of AND lists per group).
package io.realm;

import io.realm.internal.MemStore;
import io.realm.internal.Table;
import io.realm.internal.y_2;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions pile up as predicates in a stack of groups, each an OR of AND lists; endGroup folds
 * the top group into one predicate of the group below, and findAll and findFirst need exactly the
 * root group left.
 */
public class RealmQuery<E> {
    private final d_2 realm;
    private final Table table;
    private final ArrayDeque<List<List<Predicate<y_2>>>> groups = new ArrayDeque<>();

    RealmQuery(d_2 realm, Table table) {
        this.realm = realm;
        this.table = table;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<y_2> p) {
        realm.D();
        List<List<Predicate<y_2>>> g = groups.peek();
        g.get(g.size() - 1).add(p);
        return this;
    }

    private RealmQuery<E> test(String field, Predicate<Object> p) {
        int c = table.col(field);
        return add(r -> p.test(r.get(c)));
    }

    private RealmQuery<E> in0(String field, Object[] values) {
        return test(field, x -> {
            for (Object v : values) {
                if (MemStore.cmp(x, v) == 0) {
                    return true;
                }
            }
            return false;
        });
    }

    private static Predicate<y_2> any(List<List<Predicate<y_2>>> group) {
        return r -> {
            for (List<Predicate<y_2>> all : group) {
                if (all.stream().allMatch(p -> p.test(r))) {
                    return true;
                }
            }
            return false;
        };
    }

    public RealmQuery<E> equalTo(String field, String value) { return test(field, x -> MemStore.cmp(x, value) == 0); }

    public RealmQuery<E> equalTo(String field, Integer value) { return test(field, x -> MemStore.cmp(x, value) == 0); }

    public RealmQuery<E> equalTo(String field, Long value) { return test(field, x -> MemStore.cmp(x, value) == 0); }

    public RealmQuery<E> equalTo(String field, Boolean value) { return test(field, x -> MemStore.cmp(x, value) == 0); }

    public RealmQuery<E> notEqualTo(String field, Long value) { return test(field, x -> MemStore.cmp(x, value) != 0); }

    public RealmQuery<E> notEqualTo(String field, String value) { return test(field, x -> MemStore.cmp(x, value) != 0); }

    public RealmQuery<E> in(String field, String[] values) { return in0(field, values); }

    public RealmQuery<E> in(String field, Integer[] values) { return in0(field, values); }

    public RealmQuery<E> in(String field, Long[] values) { return in0(field, values); }

    public RealmQuery<E> greaterThan(String field, Date value) { return test(field, x -> x != null && MemStore.cmp(x, value) > 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) { return test(field, x -> x != null && MemStore.cmp(x, value) >= 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) { return test(field, x -> x != null && MemStore.cmp(x, value) >= 0); }

    public RealmQuery<E> between(String field, long from, long to) {
        return test(field, x -> x != null && MemStore.cmp(x, from) >= 0 && MemStore.cmp(x, to) <= 0);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<y_2>>> g = new ArrayList<>();
        g.add(new ArrayList<>());
        groups.push(g);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup().");
        }
        return add(any(groups.pop()));
    }

    public RealmQuery<E> alwaysFalse() { return add(r -> false); }

    private Predicate<y_2> where() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup().");
        }
        List<List<Predicate<y_2>>> root = new ArrayList<>();
        for (List<Predicate<y_2>> all : groups.peek()) {
            root.add(new ArrayList<>(all));
        }
        return any(root);
    }

    public RealmResults<E> findAll() {
        realm.D();
        return new RealmResults<>(realm, table, where(), null, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        realm.D();
        List<y_2> rows = MemStore.select(table, where(), null, Collections.emptyList());
        return rows.isEmpty() ? null : (E) MemStore.obj(rows.get(0), realm);
    }
}
