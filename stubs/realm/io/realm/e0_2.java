// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.Event
// (an ELD event).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.Event;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;

/**
 * Unlike the proxies Realm generates, whose getters first check that the Realm instance is valid
 * and throw once it is closed or the object is deleted, these getters read the row with no such
 * check, and setSyncNote is the only setter overridden here, so every other setter is left to
 * Event.
 */
public class e0_2 extends Event implements RealmObjectProxy {
    static final String SCHEMA = "idLog J,idEvent J,referenceId J,eventType I,useWaitingTimeException Z,idVehicle J,"
            + "userId S,createdBy S,startTime J,endTime J,duration I,durationInSeconds L,"
            + "sequenceNumber I,originCode I,statusCode I,diagnosticCode S,"
            + "malfunctionIndicatorStatus I,dataDiagnosticIndicatorStatus I,eventDataCheckValue S,"
            + "odometer J,accumulatedVehicleMiles I,distanceSinceLastCoord I,totalEngineHours F,"
            + "elapsedEngineHours F,longitude S,latitude S,textLoc S,note S,createdFrom S,"
            + "fromUnidentifiedAccount B,waitingCoDriverApproval B,syncNote Z,sync Z,current Z,"
            + "timeZone S,cmvUsedForPC Z,signatureName S,signature S,signaturePathUrl S";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    e0_2(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public long getIdLog() { return (long) i.g(h.e); }
    @Override public long getIdEvent() { return (long) i.g(h.f); }
    @Override public long getReferenceId() { return (long) i.g(h.g); }
    @Override public int getEventType() { return (int) i.g(h.h); }
    @Override public boolean getUseWaitingTimeException() { return (boolean) i.g(h.i); }
    @Override public long getIdVehicle() { return (long) i.g(h.j); }
    @Override public String getUserId() { return (String) i.g(h.k); }
    @Override public String getCreatedBy() { return (String) i.g(h.l); }
    @Override public long getStartTime() { return (long) i.g(h.m); }
    @Override public long getEndTime() { return (long) i.g(h.n); }
    @Override public int getDuration() { return (int) i.g(h.o); }
    @Override public Long getDurationInSeconds() { return (Long) i.g(h.p); }
    @Override public int getSequenceNumber() { return (int) i.g(h.q); }
    @Override public int getOriginCode() { return (int) i.g(h.r); }
    @Override public int getStatusCode() { return (int) i.g(h.s); }
    @Override public String getDiagnosticCode() { return (String) i.g(h.t); }
    @Override public int getMalfunctionIndicatorStatus() { return (int) i.g(h.u); }
    @Override public int getDataDiagnosticIndicatorStatus() { return (int) i.g(h.v); }
    @Override public String getEventDataCheckValue() { return (String) i.g(h.w); }
    @Override public long getOdometer() { return (long) i.g(h.x); }
    @Override public int getAccumulatedVehicleMiles() { return (int) i.g(h.y); }
    @Override public int getDistanceSinceLastCoord() { return (int) i.g(h.z); }
    @Override public float getTotalEngineHours() { return (float) i.g(h.A); }
    @Override public float getElapsedEngineHours() { return (float) i.g(h.B); }
    @Override public String getLongitude() { return (String) i.g(h.C); }
    @Override public String getLatitude() { return (String) i.g(h.D); }
    @Override public String getTextLocation() { return (String) i.g(h.E); }
    @Override public String getNote() { return (String) i.g(h.F); }
    @Override public String getCreatedFrom() { return (String) i.g(h.G); }
    @Override public Boolean getFromUnidentifiedAccount() { return (Boolean) i.g(h.H); }
    @Override public Boolean getWaitingCoDriverApproval() { return (Boolean) i.g(h.I); }
    @Override public boolean getSyncNote() { return (boolean) i.g(h.J); }
    @Override public boolean getSync() { return (boolean) i.g(h.K); }
    @Override public boolean getCurrent() { return (boolean) i.g(h.L); }
    @Override public String getTimeZone() { return (String) i.g(h.M); }
    @Override public boolean getCmvUsedForPC() { return (boolean) i.g(h.N); }
    @Override public String getSignatureName() { return (String) i.g(h.O); }
    @Override public String getSignature() { return (String) i.g(h.P); }
    @Override public String getSignaturePathUrl() { return (String) i.g(h.Q); }

    @Override public void setSyncNote(boolean value) { i.s(h.J, value); }
}
