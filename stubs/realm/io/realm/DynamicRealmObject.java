// Stand-in for Realm (in-memory, for the desktop JVM): a row read by field name. The store opens no
// DynamicRealm, so no instance is ever made; the type is here for the checks that test for it.
package io.realm;

import F2.a_2;
import io.realm.internal.RealmObjectProxy;

public class DynamicRealmObject extends RealmObject implements RealmObjectProxy {
    /** The proxy state (Realm's proxyState). */
    public final a_2 h;

    DynamicRealmObject(a_2 state) {
        h = state;
    }

    @Override public a_2 realmGet$proxyState() { return h; }

    @Override public void b() { }
}
