// Stand-in for Realm (in-memory, for the desktop JVM): the managed form of the plain model Dvir, so
// that code which reads a managed Dvir's row through RealmObjectProxy works as with real Realm.
// Its defect-list setters fill the managed lists, as Realm's proxy setters do, so the lists stay
// views of the row and hand each open Realm instance its own defect objects.
package io.realm;

import F2.a_2;
import app.event.Dvir;
import app.event.EventBase;
import io.realm.internal.MemStore;
import io.realm.internal.RealmObjectProxy;
import java.util.ArrayList;

public class app_event_DvirRealmProxy extends Dvir implements RealmObjectProxy {
    @Override
    public a_2 realmGet$proxyState() {
        return MemStore.state(this);
    }

    @Override
    public void b() {
    }

    @Override
    public void setVehicleDefects(RealmList<EventBase> value) {
        fill(vehicleDefects, value);
    }

    @Override
    public void setTrailersDefects(RealmList<EventBase> value) {
        fill(trailersDefects, value);
    }

    @Override
    public void setTrailerDefects(RealmList<EventBase> value) {
        fill(trailersDefects, value);
    }

    /** The managed list takes the given objects in order (unmanaged ones are copied in). */
    private static void fill(RealmList<EventBase> managed, RealmList<EventBase> value) {
        if (managed == value) {
            return;
        }
        ArrayList<EventBase> items = value == null ? new ArrayList<>() : new ArrayList<>(value);
        managed.clear();
        managed.addAll(items);
    }
}
