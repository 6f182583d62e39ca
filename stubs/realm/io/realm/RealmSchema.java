// Stand-in for Realm (in-memory, for the desktop JVM): the schema of the store; classes are looked
// up in MemStore (a model class that was never used yet is found by Class, not by name).
package io.realm;

import io.realm.internal.Cols;
import io.realm.internal.MemStore;
import io.realm.internal.Table;
import io.realm.internal.Util;

public class RealmSchema {
    RealmSchema() {
    }

    /** The schema of a class by its Realm class name, or null if the store has no such class. */
    public RealmObjectSchema get(String className) {
        return MemStore.table(className) == null ? null : new RealmObjectSchema();
    }

    /** getSchemaForClass: throws IllegalArgumentException for a class outside the schema. */
    @SuppressWarnings("unchecked")
    public RealmObjectSchema d(Class<?> clazz) {
        f(Util.getOriginalModelClass((Class<? extends RealmModel>) clazz));
        return new RealmObjectSchema();
    }

    /** getTable */
    public Table f(Class<? extends RealmModel> clazz) {
        return MemStore.table(clazz);
    }

    /** getColumnInfo: the column handles the proxies use. */
    public Cols b(Class<? extends RealmModel> clazz) {
        f(clazz);
        return Cols.ALL;
    }
}
