// Stand-in for Realm (in-memory, for the desktop JVM): the native query of one table. RealmQuery
// keeps its own predicates; this holds the raw predicates that library code adds with object keys.
package io.realm.internal;

import io.realm.internal.objectstore.OsKeyPathMapping;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableQuery {
    private static final Pattern RAW = Pattern.compile("\\(?\\s*(\\w+)\\s*(?:==\\s*\\$(\\d+)|IN\\s*\\{([$\\d,\\s]*)\\})\\s*\\)?");
    final Table table;
    final List<Predicate<y_2>> where = new ArrayList<>();

    public TableQuery(Table table) {
        this.table = table;
    }

    /** Accepts "field == $0" and "field IN {$0, $1, ...}": the field links one of the objects. */
    public void rawPredicateWithPointers(OsKeyPathMapping mapping, String predicate, long... keys) {
        Matcher m = RAW.matcher(predicate);
        if (!m.matches()) {
            throw new IllegalArgumentException("Illegal Argument: Invalid predicate: '" + predicate + "'");
        }
        int c = table.col(m.group(1));
        List<y_2> objects = new ArrayList<>();
        for (String arg : (m.group(2) != null ? m.group(2) : m.group(3).replace("$", "")).split(",")) {
            if (!arg.trim().isEmpty()) {
                objects.add(MemStore.row(keys[Integer.parseInt(arg.trim())]));
            }
        }
        where.add(r -> {
            Object cell = r.get(c);
            if (cell instanceof OsList) {
                return ((OsList) cell).rows.stream().anyMatch(objects::contains);
            }
            y_2 linked = cell == null || MemStore.state(cell) == null ? null : (y_2) MemStore.state(cell).c;
            return linked != null && objects.contains(linked);
        });
    }
}
