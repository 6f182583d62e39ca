// Stand-in for Realm (in-memory, for the desktop JVM): implemented by every managed proxy.
package io.realm.internal;

import F2.a_2;

public interface RealmObjectProxy {
    a_2 realmGet$proxyState();

    /** Injects the object context; nothing to do in memory. */
    void b();
}
