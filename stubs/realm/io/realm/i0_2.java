// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.RecordBase
// (an HOS violation).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.RecordBase;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

public class i0_2 extends RecordBase implements RealmObjectProxy {
    static final String SCHEMA = "endTime J,startTime J,level I";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    i0_2(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public long getEndTime() { return (long) i.g(h.e); }
    @Override public long getStartTime() { return (long) i.g(h.f); }
    @Override public int getLevel() { return (int) i.g(h.g); }
}
