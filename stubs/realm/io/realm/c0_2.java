// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.EventBase
// (a DVIR defect).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.EventBase;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

public class c0_2 extends EventBase implements RealmObjectProxy {
    static final String SCHEMA = "statusCode I,diagnosticCode S,createdBy S";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    c0_2(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public int getStatusCode() { return (int) i.g(h.e); }
    @Override public String getDiagnosticCode() { return (String) i.g(h.f); }
    @Override public String getCreatedBy() { return (String) i.g(h.g); }
}
