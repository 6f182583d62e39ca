// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.ItemBase
// (a maintenance message).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.ItemBase;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

public class ItemBaseRealmProxy extends ItemBase implements RealmObjectProxy {
    static final String SCHEMA = "startTime J,endTime J,name S,description S";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    ItemBaseRealmProxy(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public long getStartTime() { return (long) i.g(h.e); }
    @Override public long getEndTime() { return (long) i.g(h.f); }
    @Override public String getName() { return (String) i.g(h.g); }
    @Override public String getDescription() { return (String) i.g(h.h); }

    @Override public void setStartTime(long value) { i.s(h.e, value); }
    @Override public void setName(String value) { i.s(h.g, value); }
    @Override public void setDescription(String value) { i.s(h.h, value); }
}
