// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.RankedItem
// (the unidentified event; Realm field names are Event's, column types in Event's order).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
// Each column is named for what the app code means by the accessor pair that uses it (getX reads
// the column setX writes): createdAt is the start time (compareTo, getTimestamp, ApiEventHandler),
// modifiedAt the idEvent and updatedAt the idVehicle (RealmChangeListener, EventLogUtils),
// statusCode and note their own fields (fillEventWriterFromModel), expiry the odometer
// (ApiEventHandler's checksum), and rank/weight/ratio/scale the fields whose bounds the
// getClamped*/getBoundedScale helpers use (as Event's read* helpers). So some columns sit in
// another order than Event's.
package io.realm;

import F2.a_2;
import app.event.RankedItem;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

public class o0 extends RankedItem implements RealmObjectProxy {
    static final String SCHEMA = "idLog J,startTime J,idVehicle J,statusCode I,useWaitingTimeException Z,idEvent J,"
            + "userId S,createdBy S,referenceId J,odometer J,duration I,durationInSeconds L,"
            + "sequenceNumber I,originCode I,eventType I,note S,"
            + "accumulatedVehicleMiles I,distanceSinceLastCoord I,eventDataCheckValue S,"
            + "endTime J,malfunctionIndicatorStatus I,dataDiagnosticIndicatorStatus I,elapsedEngineHours F,"
            + "totalEngineHours F,longitude S,latitude S,textLoc S,diagnosticCode S,sync Z,rejected Z,"
            + "current Z,assignByFleet Z";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    o0(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public long getIdentifier() { return (long) i.g(h.e); }
    @Override public long getCreatedAt() { return (long) i.g(h.f); }
    @Override public long getUpdatedAt() { return (long) i.g(h.g); }
    @Override public int getStatusCode() { return (int) i.g(h.h); }
    @Override public boolean isVisible() { return (boolean) i.g(h.i); }
    @Override public long getModifiedAt() { return (long) i.g(h.j); }
    @Override public String getTitle() { return (String) i.g(h.k); }
    @Override public String getAlias() { return (String) i.g(h.l); }
    @Override public long getDeadline() { return (long) i.g(h.m); }
    @Override public long getExpiry() { return (long) i.g(h.n); }
    @Override public int getLevel() { return (int) i.g(h.o); }
    @Override public Long getCount() { return (Long) i.g(h.p); }
    @Override public int getKind() { return (int) i.g(h.q); }
    @Override public int getPriority() { return (int) i.g(h.r); }
    @Override public int getOrder() { return (int) i.g(h.s); }
    @Override public String getNote() { return (String) i.g(h.t); }
    @Override public int getRank() { return (int) i.g(h.u); }
    @Override public int getWeight() { return (int) i.g(h.v); }
    @Override public String getRemark() { return (String) i.g(h.w); }
    @Override public long getOffset() { return (long) i.g(h.x); }
    @Override public int getDepth() { return (int) i.g(h.y); }
    @Override public int getScore() { return (int) i.g(h.z); }
    @Override public float getScale() { return (float) i.g(h.A); }
    @Override public float getRatio() { return (float) i.g(h.B); }
    @Override public String getLabel() { return (String) i.g(h.C); }
    @Override public String getDescription() { return (String) i.g(h.D); }
    @Override public String getKey() { return (String) i.g(h.E); }
    @Override public String getFooter() { return (String) i.g(h.F); }
    @Override public boolean isActive() { return (boolean) i.g(h.H); }
}
