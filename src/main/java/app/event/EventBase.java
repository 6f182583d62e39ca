/*
 * Holds a smaller Realm record with three columns. Its setters write through a c0_2 proxy in the
 * same way Event's setters do, with null strings sent down a separate branch. The read methods
 * turn null strings into empty ones, while getName and getComment return the raw values.
 */
package app.event;

import F2.a_2;
import io.realm.RealmObject;
import io.realm.c0_2;
import io.realm.d_2;
import io.realm.internal.y_2;

public abstract class EventBase extends RealmObject {

    //region Read Members

    public final String readCreatedBy() {
        // Null becomes "" and other values are unchanged; getComment returns the raw value
        // instead.
        if (getCreatedBy() == null) {
            return "";
        }
        return getCreatedBy();
    }

    /**
     * Same null rule as readCreatedBy; getName gives the raw value.
     */
    public final String readDiagnosticCode() {
        if (getDiagnosticCode() == null) {
            return "";
        }
        return getDiagnosticCode();
    }

    //endregion Read Members

    //region Set Members

    // Setters write through the managed proxy; while the object is under construction
    // a value is only stored when default values are accepted.

    public final void setCreatedBy(String createdBy) {
        // Same write pattern as Event's setters, but through c0_2 and its own column keys from
        // proxy.h, so a key from Event cannot be reused here.
        c0_2 proxy = (c0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (createdBy == null) {
                    row.o().s(proxy.h.g, row.C());
                } else {
                    row.o().t(proxy.h.g, row.C(), createdBy);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (createdBy == null) {
                ((y_2) proxy.i.c).t(proxy.h.g);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.g, createdBy);
            }
        }
    }

    public final void setDiagnosticCode(String diagnosticCode) {
        c0_2 proxy = (c0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (diagnosticCode == null) {
                    row.o().s(proxy.h.f, row.C());
                } else {
                    row.o().t(proxy.h.f, row.C(), diagnosticCode);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (diagnosticCode == null) {
                ((y_2) proxy.i.c).t(proxy.h.f);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.f, diagnosticCode);
            }
        }
    }

    /**
     * An int column written through r and l, with no range check.
     */
    public final void setStatusCode(int statusCode) {
        c0_2 proxy = (c0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.e, row.C(), statusCode);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.e, statusCode);
        }
    }

    //endregion Set Members

    //region Get Members

    public abstract String getCreatedBy();

    public abstract String getDiagnosticCode();

    public abstract int getStatusCode();

    /** The defect's name and comment, stored in diagnosticCode and createdBy. */
    public final String getName() { return getDiagnosticCode(); }
    public final String getComment() { return getCreatedBy(); }

    //endregion Get Members

}
