// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.LabeledItem
// (a user record).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.LabeledItem;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

public class q0_2 extends LabeledItem implements RealmObjectProxy {
    static final String SCHEMA = "username S,firstName S,lastName S,eldAccountType S";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    q0_2(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public String getTag() { return (String) i.g(h.e); }
    @Override public String getColor() { return (String) i.g(h.f); }
    @Override public String getSymbol() { return (String) i.g(h.g); }
    @Override public String getCode() { return (String) i.g(h.h); }
}
