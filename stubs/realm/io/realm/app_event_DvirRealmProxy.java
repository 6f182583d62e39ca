// Stand-in for Realm (in-memory, for the desktop JVM): the managed form of the plain model Dvir, so
// that code which reads a managed Dvir's row through RealmObjectProxy works as with real Realm.
package io.realm;

import F2.a_2;
import app.event.Dvir;
import io.realm.internal.MemStore;
import io.realm.internal.RealmObjectProxy;

public class app_event_DvirRealmProxy extends Dvir implements RealmObjectProxy {
    @Override
    public a_2 realmGet$proxyState() {
        return MemStore.state(this);
    }

    @Override
    public void b() {
    }
}
