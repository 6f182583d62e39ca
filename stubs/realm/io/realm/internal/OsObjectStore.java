// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm.internal;

public class OsObjectStore {
    /** The primary key field of a class, or null if it has none or the store has no such class. */
    public static String getPrimaryKeyForObject(OsSharedRealm sharedRealm, String className) {
        Table t = MemStore.table(className);
        return t == null || t.pk < 0 ? null : t.names[t.pk];
    }
}
