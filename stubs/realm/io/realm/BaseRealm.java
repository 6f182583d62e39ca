// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm;

import io.realm.internal.OsSharedRealm;

public abstract class BaseRealm extends d_2 {
    /** The thread that opened the instance (Realm's package-private threadId). */
    public final long i = Thread.currentThread().getId();
    /** The one store behind every instance. */
    public final OsSharedRealm sharedRealm = OsSharedRealm.SHARED;

    public void checkIfValid() {
        D();
    }

    /** The one write transaction is open (it is shared by every instance). */
    public boolean isInTransaction() {
        D();
        return io.realm.internal.MemStore.inWrite();
    }

    /** There is only the default configuration. */
    public RealmConfiguration getConfiguration() {
        return RealmConfiguration.DEFAULT;
    }

    public RealmSchema getSchema() {
        D();
        return new RealmSchema();
    }
}
