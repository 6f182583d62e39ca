// Stand-in for Realm (in-memory, for the desktop JVM): the managed proxy of app.event.LogBase
// (the daily log; primary key idLog).
// Column handles: h.e = column 0, h.f = column 1, ...; the getters read the row.
package io.realm;

import F2.a_2;
import app.event.LogBase;
import io.realm.internal.Cols;
import io.realm.internal.RealmObjectProxy;
import java.util.Date;

public class k0_2 extends LogBase implements RealmObjectProxy {
    static final String SCHEMA = "idLog J!,userId S,date J,resetCycleTime J,date1 D,dateString S,duration I,timeZone S,"
            + "cycleRule I,cargoType I,restart I,restBreak I,hasEdits Z,startOdometer J,"
            + "endOdometer J,lastIdEvent J,exemptDriver Z,reassignAllowed Z,vehicles T,trailers S,"
            + "distance J,shippingDocuments S,carrierName S,usDotNumber J,events T,inactiveEvents T,"
            + "hosViolationList T,dvirList T,shortHaulExceptionEnabled Z,useShortHaulException Z,"
            + "useAdverseDrivingException Z,schoolExceptionEnabled Z,yardMoveEnabled Z,"
            + "personalConveyanceEnabled Z,waitingTimeExceptionEnabled Z,signature S,coDriverName S,"
            + "coDriverLastName S,coDriverId S,coDriverUserId S,coDriverNote S,syncEvents Z,"
            + "syncForm Z,syncDVIR Z,multiEventExist Z";
    public final transient Cols h = Cols.ALL;
    public final transient a_2 i;

    k0_2(a_2 state) {
        i = state;
    }

    @Override public a_2 realmGet$proxyState() { return i; }

    @Override public void b() { }

    /** Same row, same object (as Realm's proxies compare). */
    @Override public boolean equals(Object o) {
        // Equal here when the other object is any RealmObjectProxy whose proxy state holds the
        // very same c object, whatever its class; Realm's generated proxies instead return false
        // for a different class and compare the Realm path, table name and object key of the two
        // rows.
        return o instanceof RealmObjectProxy && ((RealmObjectProxy) o).realmGet$proxyState().c == i.c;
    }

    /**
     * Hashes only the c object, in line with equals above; Realm's generated proxies combine the
     * Realm path, table name and object key into the hash.
     */
    @Override public int hashCode() { return i.c.hashCode(); }

    @Override public long realmGet$idLog() { return (long) i.g(h.e); }
    @Override public String realmGet$userId() { return (String) i.g(h.f); }
    @Override public long realmGet$date() { return (long) i.g(h.g); }
    @Override public long realmGet$resetCycleTime() { return (long) i.g(h.h); }
    @Override public Date realmGet$date1() { return (Date) i.g(h.i); }
    @Override public String realmGet$dateString() { return (String) i.g(h.j); }
    @Override public int realmGet$duration() { return (int) i.g(h.k); }
    @Override public String realmGet$timeZone() { return (String) i.g(h.l); }
    @Override public int realmGet$cycleRule() { return (int) i.g(h.m); }
    @Override public int realmGet$cargoType() { return (int) i.g(h.n); }
    @Override public int realmGet$restart() { return (int) i.g(h.o); }
    @Override public int realmGet$restBreak() { return (int) i.g(h.p); }
    @Override public boolean realmGet$hasEdits() { return (boolean) i.g(h.q); }
    @Override public long realmGet$startOdometer() { return (long) i.g(h.r); }
    @Override public long realmGet$endOdometer() { return (long) i.g(h.s); }
    @Override public long realmGet$lastIdEvent() { return (long) i.g(h.t); }
    @Override public boolean realmGet$exemptDriver() { return (boolean) i.g(h.u); }
    @Override public boolean realmGet$reassignAllowed() { return (boolean) i.g(h.v); }
    @Override public RealmList realmGet$vehicles() { return i.list(h.w); }
    @Override public String realmGet$trailers() { return (String) i.g(h.x); }
    @Override public long realmGet$distance() { return (long) i.g(h.y); }
    @Override public String realmGet$shippingDocuments() { return (String) i.g(h.z); }
    @Override public String realmGet$carrierName() { return (String) i.g(h.A); }
    @Override public long realmGet$usDotNumber() { return (long) i.g(h.B); }
    @Override public RealmList realmGet$events() { return i.list(h.C); }
    @Override public RealmList realmGet$inactiveEvents() { return i.list(h.D); }
    @Override public RealmList realmGet$hosViolationList() { return i.list(h.E); }
    @Override public RealmList realmGet$dvirList() { return i.list(h.F); }
    @Override public boolean realmGet$shortHaulExceptionEnabled() { return (boolean) i.g(h.G); }
    @Override public boolean realmGet$useShortHaulException() { return (boolean) i.g(h.H); }
    @Override public boolean realmGet$useAdverseDrivingException() { return (boolean) i.g(h.I); }
    @Override public boolean realmGet$schoolExceptionEnabled() { return (boolean) i.g(h.J); }
    @Override public boolean realmGet$yardMoveEnabled() { return (boolean) i.g(h.K); }
    @Override public boolean realmGet$personalConveyanceEnabled() { return (boolean) i.g(h.L); }
    @Override public boolean realmGet$waitingTimeExceptionEnabled() { return (boolean) i.g(h.M); }
    @Override public String realmGet$signature() { return (String) i.g(h.N); }
    @Override public String realmGet$coDriverName() { return (String) i.g(h.O); }
    @Override public String realmGet$coDriverLastName() { return (String) i.g(h.P); }
    @Override public String realmGet$coDriverId() { return (String) i.g(h.Q); }
    @Override public String realmGet$coDriverUserId() { return (String) i.g(h.R); }
    @Override public String realmGet$coDriverNote() { return (String) i.g(h.S); }
    @Override public boolean realmGet$syncEvents() { return (boolean) i.g(h.T); }
    @Override public boolean realmGet$syncForm() { return (boolean) i.g(h.U); }
    @Override public boolean realmGet$syncDVIR() { return (boolean) i.g(h.V); }
    @Override public boolean realmGet$multiEventExist() { return (boolean) i.g(h.W); }
}
