// Stand-in for Realm (in-memory, for the desktop JVM): the one shared store (the data is in MemStore).
package io.realm.internal;

public final class OsSharedRealm {
    public static final OsSharedRealm SHARED = new OsSharedRealm();

    private OsSharedRealm() {
    }
}
