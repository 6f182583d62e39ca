/*
 * Stores one log record as a Realm object. The abstract realmGet$ methods, implemented by the
 * concrete subclass, read each column, and the final setters write values back. Each column setter
 * casts this to k0_2, takes its ObjectState from proxy.i and its column key from proxy.h, then
 * branches on state.underConstruction. While the object is being built, the value goes to the
 * row's Table only when acceptDefaultValue is set; otherwise the realm is checked with
 * checkIfValid and the Row setter is used. The three list setters rewrite the stored link list in
 * place, and the getters at the end wrap realmGet$ with null fallbacks and extra names.
 */
package app.event;

import io.realm.BaseRealm;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.k0_2;
import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import state.ObjectState;

import java.util.Date;
import java.util.List;

/**
 * Abstract so that the concrete subclass supplies every realmGet$ reader, while the setters here
 * stay final. Each setter casts this to k0_2, so only instances of that subclass can use them; any
 * other subclass would fail the cast on the first write.
 */
public abstract class LogBase extends RealmObject {

    /**
     * idLog is only read in this class: no setter for it appears here, so its value comes from
     * wherever the concrete subclass fills it.
     */
    public abstract long realmGet$idLog();

    public abstract String realmGet$userId();

    /**
     * date is a long column and date1 below is a separate Date column; setDate and setDate1 each
     * write only their own column, so keeping the two in agreement is up to the caller.
     */
    public abstract long realmGet$date();

    public abstract long realmGet$resetCycleTime();

    public abstract Date realmGet$date1();

    public abstract String realmGet$dateString();

    /**
     * duration is read as an int, and setDuration widens its int argument to a long when it writes
     * the column.
     */
    public abstract int realmGet$duration();

    public abstract String realmGet$timeZone();

    public abstract int realmGet$cargoType();

    public abstract int realmGet$cycleRule();

    public abstract int realmGet$restart();

    public abstract int realmGet$restBreak();

    public abstract boolean realmGet$hasEdits();

    public abstract long realmGet$startOdometer();

    public abstract long realmGet$endOdometer();

    public abstract long realmGet$lastIdEvent();

    public abstract boolean realmGet$exemptDriver();

    public abstract boolean realmGet$reassignAllowed();

    /**
     * vehicles has no setter in this class; getVehicles, getEntries and getVehiclesOrNew only read
     * it, and only the last one replaces null.
     */
    public abstract RealmList realmGet$vehicles();

    public abstract String realmGet$trailers();

    public abstract long realmGet$distance();

    public abstract String realmGet$shippingDocuments();

    public abstract String realmGet$carrierName();

    public abstract long realmGet$usDotNumber();

    /**
     * events and inactiveEvents are two separate link-list columns, each rewritten by its own
     * setter below and never touched by the other.
     */
    public abstract RealmList realmGet$events();

    public abstract RealmList realmGet$inactiveEvents();

    public abstract RealmList realmGet$hosViolationList();

    /**
     * dvirList is read only here; getDvirListOrNew returns an empty detached list when it is null.
     */
    public abstract RealmList realmGet$dvirList();

    public abstract boolean realmGet$shortHaulExceptionEnabled();

    public abstract boolean realmGet$useShortHaulException();

    public abstract boolean realmGet$useAdverseDrivingException();

    public abstract boolean realmGet$schoolExceptionEnabled();

    public abstract boolean realmGet$yardMoveEnabled();

    public abstract boolean realmGet$personalConveyanceEnabled();

    public abstract boolean realmGet$waitingTimeExceptionEnabled();

    public abstract String realmGet$signature();

    public abstract String realmGet$coDriverName();

    public abstract String realmGet$coDriverLastName();

    public abstract String realmGet$coDriverId();

    public abstract String realmGet$coDriverUserId();

    public abstract String realmGet$coDriverNote();

    /**
     * The three sync flags are written by setSyncEvents, setSyncForm and setSyncDvir, and
     * setUploaded and setDvirUploaded in the alias block write the same columns.
     */
    public abstract boolean realmGet$syncEvents();

    public abstract boolean realmGet$syncForm();

    public abstract boolean realmGet$syncDVIR();

    /**
     * multiEventExist is written by setMultiEventExist and also by setDvirEnabled in the alias
     * block, so both names share one stored value.
     */
    public abstract boolean realmGet$multiEventExist();

    /**
     * Model for every scalar setter below. In construction mode with acceptDefaultValue false, the
     * call writes nothing and returns. In construction mode with acceptDefaultValue true, it
     * passes the column key, the row's object key and the value to the row's Table. Otherwise it
     * calls checkIfValid on the realm and then writes through the Row. There is no null branch
     * here, so a null userId goes straight through to the string write in both modes.
     */
    public final void setUserId(String userId) {
        // The cast is the only way this base class reaches the column keys in proxy.h and the
        // ObjectState in proxy.i; a this that is not a k0_2 throws ClassCastException here.
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        // Both branches must use the same column key, proxy.h.f for userId; pointing one branch at
        // another key would write this value into a different column.
        if (state.underConstruction) {
            // While the object is being created the value is written as the column default
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                // Takes the object key from the Row itself, so the write targets the row that
                // state.row holds during construction.
                row.getTable().t(proxy.h.f, row.getObjectKey(), userId);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setString(proxy.h.f, userId);
        }
    }

    /**
     * Writes the long column keyed by proxy.h.g. It follows the same two-branch pattern as
     * setUserId, with no null case because the argument is a primitive.
     */
    public final void setDate(long date) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.g, row.getObjectKey(), date);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.g, date);
        }
    }

    /**
     * resetCycleTime has its own column, proxy.h.h, and this setter touches nothing else, so no
     * other field is recomputed when it changes.
     */
    public final void setResetCycleTime(long resetCycleTime) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.h, row.getObjectKey(), resetCycleTime);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.h, resetCycleTime);
        }
    }

    /**
     * Unlike the other setters, the construction branch does not pass the Date object on. It reads
     * the millisecond count with getTime and hands that count, together with the table handle,
     * column key and object key, to Table.nativeSetTimestamp.
     */
    public final void setDate1(Date date1) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                Table table = row.getTable();
                // The column key and object key are read into locals before table.a() runs, and
                // the timestamp call then uses these locals.
                long columnKey = proxy.h.i;
                long objectKey = row.getObjectKey();
                table.a();
                // getTime is called directly on date1, so this branch needs a non-null argument;
                // the managed branch passes the Date object itself to Row.setDate instead.
                long time = date1.getTime();
                Table.nativeSetTimestamp(table.h, columnKey, objectKey, time, true);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setDate(proxy.h.i, date1);
        }
    }

    /**
     * dateString, like userId, has no null branch, so a null value is handed to the string write
     * unchanged. getDateStringOrEmpty later turns a stored null into an empty string when reading.
     */
    public final void setDateString(String dateString) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().t(proxy.h.j, row.getObjectKey(), dateString);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setString(proxy.h.j, dateString);
        }
    }

    /**
     * The int argument widens to a long for both the Table call and Row.setLong. Any int value
     * fits, so no range check is needed.
     */
    public final void setDuration(int duration) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.k, row.getObjectKey(), duration);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.k, duration);
        }
    }

    /**
     * Nullable string column. A null timeZone takes a separate write in each branch: proxy.h.l's
     * table call without a value during construction, and Row.setNull once managed. A non-null
     * value goes through the string path.
     */
    public final void setTimeZone(String timeZone) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                // The null test comes first so that a null never reaches the string write. The
                // managed branch below repeats this choice with setNull.
                if (timeZone == null) {
                    row.getTable().s(proxy.h.l, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.l, row.getObjectKey(), timeZone);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            // Same null split as the construction branch. getTimeZoneOrCentral relies on a null
            // here to fall back to its default name.
            if (timeZone == null) {
                ((Row) proxy.i.row).setNull(proxy.h.l);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.l, timeZone);
            }
        }
    }

    /**
     * cycleRule and cargoType are written to their own keys, m and n, in the order the setters
     * appear. Declaration order does not matter because each setter names its key directly.
     */
    public final void setCycleRule(int cycleRule) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.m, row.getObjectKey(), cycleRule);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.m, cycleRule);
        }
    }

    /**
     * Writes cargoType with widening from int, the same way setCycleRule does.
     */
    public final void setCargoType(int cargoType) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.n, row.getObjectKey(), cargoType);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.n, cargoType);
        }
    }

    /**
     * restart and restBreak are independent int columns, o and p, and setting one does not reset
     * the other.
     */
    public final void setRestart(int restart) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.o, row.getObjectKey(), restart);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.o, restart);
        }
    }

    /**
     * Writes restBreak to column proxy.h.p as a widened long.
     */
    public final void setRestBreak(int restBreak) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.p, row.getObjectKey(), restBreak);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.p, restBreak);
        }
    }

    /**
     * Boolean setter: same two-branch shape, using Row.setBoolean once the object is managed.
     */
    public final void setHasEdits(boolean hasEdits) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.q, row.getObjectKey(), hasEdits);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.q, hasEdits);
        }
    }

    /**
     * startOdometer and endOdometer are written separately, and nothing here checks their order.
     * For example, storing start 1200 and end 1100 is accepted as given, and distance is not
     * derived from them.
     */
    public final void setStartOdometer(long startOdometer) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.r, row.getObjectKey(), startOdometer);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.r, startOdometer);
        }
    }

    public final void setEndOdometer(long endOdometer) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.s, row.getObjectKey(), endOdometer);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.s, endOdometer);
        }
    }

    /**
     * lastIdEvent is stored as given. getLastIdEventValue, getLastIdEvent, getLastEventId and
     * getLastIdEventOrNew all read this one column back.
     */
    public final void setLastIdEvent(long lastIdEvent) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.t, row.getObjectKey(), lastIdEvent);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.t, lastIdEvent);
        }
    }

    /**
     * exemptDriver is read back under four names: getExemptDriver, isExemptDriver,
     * isDiagnosticSuppressed and isEditsOnly. Writing it here changes what all of them return.
     */
    public final void setExemptDriver(boolean exemptDriver) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.u, row.getObjectKey(), exemptDriver);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.u, exemptDriver);
        }
    }

    /**
     * Writes reassignAllowed to column proxy.h.v with the boolean pattern.
     */
    public final void setReassignAllowed(boolean reassignAllowed) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.v, row.getObjectKey(), reassignAllowed);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.v, reassignAllowed);
        }
    }

    /**
     * Nullable string column keyed by proxy.h.x. A null goes through the null write in both
     * branches, and getTrailersOrEmpty and getTrailerNumber read it back.
     */
    public final void setTrailers(String trailers) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (trailers == null) {
                    row.getTable().s(proxy.h.x, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.x, row.getObjectKey(), trailers);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (trailers == null) {
                ((Row) proxy.i.row).setNull(proxy.h.x);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.x, trailers);
            }
        }
    }

    /**
     * distance is its own long column. It is not computed from the odometer values here; only the
     * caller decides what goes in it.
     */
    public final void setDistance(long distance) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.y, row.getObjectKey(), distance);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.y, distance);
        }
    }

    /**
     * Nullable string column keyed by proxy.h.z. getShipmentNumber reads this same column under
     * another name.
     */
    public final void setShippingDocuments(String shippingDocuments) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (shippingDocuments == null) {
                    row.getTable().s(proxy.h.z, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.z, row.getObjectKey(), shippingDocuments);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (shippingDocuments == null) {
                ((Row) proxy.i.row).setNull(proxy.h.z);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.z, shippingDocuments);
            }
        }
    }

    /**
     * Nullable carrier name column keyed by proxy.h.A, with the same null split as setTimeZone.
     */
    public final void setCarrierName(String carrierName) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (carrierName == null) {
                    row.getTable().s(proxy.h.A, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.A, row.getObjectKey(), carrierName);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (carrierName == null) {
                ((Row) proxy.i.row).setNull(proxy.h.A);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.A, carrierName);
            }
        }
    }

    /**
     * usDotNumber is stored as a plain long with no format check.
     */
    public final void setUsDotNumber(long usDotNumber) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().r(proxy.h.B, row.getObjectKey(), usDotNumber);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setLong(proxy.h.B, usDotNumber);
        }
    }

    /**
     * Rewrites the events link list, keyed by proxy.h.C, to match the argument. A list of the same
     * size overwrites each position in place; any other size clears the list and appends. A null
     * argument never equals the size, so it reaches the clear branch and leaves the list empty.
     * For example, with 3 stored links, 3 new events give three setRow calls, while 2 new events
     * give removeAll and two addRow calls.
     */
    public final void setEvents(RealmList<Event> events) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        // Unlike the scalar setters, the construction branch does not end at its own block: after
        // any copying it falls through to the same list rewrite used for managed objects.
        boolean underConstruction = state.underConstruction;
        int index = 0;
        if (underConstruction) {
            // Skips the write when defaults are not accepted or when the "events" field is listed
            // in excludeFields. That string must match the field name exactly, or the exclusion
            // has no effect.
            if (!state.acceptDefaultValue || ((List) state.excludeFields).contains("events")) {
                return;
            }
            // Unmanaged elements are copied into the realm before they are linked
            if (events != null && !events.isManaged()) {
                Realm realm = (Realm) proxy.i.realm;
                RealmList copy = new RealmList();
                // Null elements and elements that already implement RealmObjectProxy are copied
                // over as they are. Only plain unmanaged Event objects are passed through
                // copyToRealm, so each one becomes a new managed object.
                for (Event event : (Iterable<Event>) events) {
                    if (event != null && !(event instanceof RealmObjectProxy)) {
                        copy.add((Event) realm.copyToRealm(event));
                        continue;
                    }
                    copy.add(event);
                }
                // The copied list replaces the argument, so the code below only needs the proxy
                // row of each element.
                events = copy;
            }
        }
        ((BaseRealm) proxy.i.realm).checkIfValid();
        // Fetches the stored link list for column proxy.h.C from the row; every change below goes
        // to this OsList.
        OsList list = ((Row) proxy.i.row).getModelList(proxy.h.C);
        // Equal sizes allow position-by-position overwriting without shrinking or growing the
        // stored list. Zero against zero loops no times and leaves the empty list as it is.
        if (events != null && events.size() == list.size()) {
            int size = events.size();
            for (; index < size; index++) {
                Event event = (Event) events.get(index);
                // Each element is checked with checkValidObject before its row is read, so an
                // element that fails the check stops the loop before its row key is written.
                proxy.i.checkValidObject(event);
                // Links are stored by object key. The element must already be a RealmObjectProxy,
                // either managed on entry or made so by the copy step above.
                list.setRow(index, ((Row) ((RealmObjectProxy) event).realmGet$proxyState().row).getObjectKey());
            }
        } else {
            // Clearing first means any size difference, larger or smaller, ends with exactly the
            // new elements in the new order.
            list.removeAll();
            // A null argument stops after removeAll, so passing null is how this setter empties
            // the list.
            if (events != null) {
                int size = events.size();
                for (; index < size; index++) {
                    Event event = (Event) events.get(index);
                    proxy.i.checkValidObject(event);
                    list.addRow(((Row) ((RealmObjectProxy) event).realmGet$proxyState().row).getObjectKey());
                }
            }
        }
    }

    /**
     * Same algorithm as setEvents, but for the inactiveEvents list in column proxy.h.D, with
     * "inactiveEvents" as the excludeFields entry. Changing one of the two setters without the
     * other would make the lists behave differently.
     */
    public final void setInactiveEvents(RealmList<Event> inactiveEvents) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        boolean underConstruction = state.underConstruction;
        int index = 0;
        if (underConstruction) {
            // The exclusion name differs from setEvents; each list setter checks only its own
            // field name.
            if (!state.acceptDefaultValue || ((List) state.excludeFields).contains("inactiveEvents")) {
                return;
            }
            // Unmanaged elements are copied into the realm before linking, and null or
            // already-proxied elements are kept as they are.
            if (inactiveEvents != null && !inactiveEvents.isManaged()) {
                Realm realm = (Realm) proxy.i.realm;
                RealmList copy = new RealmList();
                for (Event event : (Iterable<Event>) inactiveEvents) {
                    if (event != null && !(event instanceof RealmObjectProxy)) {
                        copy.add((Event) realm.copyToRealm(event));
                        continue;
                    }
                    copy.add(event);
                }
                inactiveEvents = copy;
            }
        }
        ((BaseRealm) proxy.i.realm).checkIfValid();
        // Uses column proxy.h.D, so this list is stored apart from the events column.
        OsList list = ((Row) proxy.i.row).getModelList(proxy.h.D);
        // Equal sizes overwrite links position by position; a null list or a different size takes
        // the clear-and-append path below.
        if (inactiveEvents != null && inactiveEvents.size() == list.size()) {
            int size = inactiveEvents.size();
            for (; index < size; index++) {
                Event event = (Event) inactiveEvents.get(index);
                proxy.i.checkValidObject(event);
                list.setRow(index, ((Row) ((RealmObjectProxy) event).realmGet$proxyState().row).getObjectKey());
            }
        } else {
            // After removeAll, a null inactiveEvents leaves the stored list empty.
            list.removeAll();
            if (inactiveEvents != null) {
                int size = inactiveEvents.size();
                for (; index < size; index++) {
                    Event event = (Event) inactiveEvents.get(index);
                    proxy.i.checkValidObject(event);
                    list.addRow(((Row) ((RealmObjectProxy) event).realmGet$proxyState().row).getObjectKey());
                }
            }
        }
    }

    /**
     * Rewrites the hosViolationList link list, keyed by proxy.h.E, with RecordBase elements, using
     * the same in-place overwrite when sizes match and clear-and-append otherwise.
     */
    public final void setHosViolationList(RealmList<RecordBase> hosViolationList) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        boolean underConstruction = state.underConstruction;
        int index = 0;
        if (underConstruction) {
            // The excludeFields entry checked here is "hosViolationList".
            if (!state.acceptDefaultValue || ((List) state.excludeFields).contains("hosViolationList")) {
                return;
            }
            if (!hosViolationList.isManaged()) {
                Realm realm = (Realm) proxy.i.realm;
                RealmList copy = new RealmList();
                // Plain unmanaged RecordBase objects are copied with copyToRealm; nulls and proxy
                // instances pass through unchanged.
                for (RecordBase violation : (Iterable<RecordBase>) hosViolationList) {
                    if (violation != null && !(violation instanceof RealmObjectProxy)) {
                        copy.add((RecordBase) realm.copyToRealm(violation));
                        continue;
                    }
                    copy.add(violation);
                }
                hosViolationList = copy;
            }
        }
        ((BaseRealm) proxy.i.realm).checkIfValid();
        // The stored violation list comes from the row's column proxy.h.E.
        OsList list = ((Row) proxy.i.row).getModelList(proxy.h.E);
        // Same size, for example 4 stored and 4 given, means four setRow calls and no removal.
        if (hosViolationList.size() == list.size()) {
            int size = hosViolationList.size();
            for (; index < size; index++) {
                RecordBase violation = (RecordBase) hosViolationList.get(index);
                proxy.i.checkValidObject(violation);
                list.setRow(index, ((Row) ((RealmObjectProxy) violation).realmGet$proxyState().row).getObjectKey());
            }
        } else {
            // A different size, for example 4 stored and 1 given, clears all 4 links and appends
            // the single new one.
            list.removeAll();
            int size = hosViolationList.size();
            for (; index < size; index++) {
                RecordBase violation = (RecordBase) hosViolationList.get(index);
                proxy.i.checkValidObject(violation);
                list.addRow(((Row) ((RealmObjectProxy) violation).realmGet$proxyState().row).getObjectKey());
            }
        }
    }

    /**
     * The four exception flags and the yard-move and personal-conveyance flags each have their own
     * boolean column, G to M, and are set independently; none of these setters changes another
     * flag.
     */
    public final void setShortHaulExceptionEnabled(boolean shortHaulExceptionEnabled) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.G, row.getObjectKey(), shortHaulExceptionEnabled);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.G, shortHaulExceptionEnabled);
        }
    }

    /**
     * useShortHaulException is separate from shortHaulExceptionEnabled, and setting one leaves the
     * other as stored.
     */
    public final void setUseShortHaulException(boolean useShortHaulException) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.H, row.getObjectKey(), useShortHaulException);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.H, useShortHaulException);
        }
    }

    /**
     * useAdverseDrivingException is the column that hasDrivingExtension reads back.
     */
    public final void setUseAdverseDrivingException(boolean useAdverseDrivingException) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.I, row.getObjectKey(), useAdverseDrivingException);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.I, useAdverseDrivingException);
        }
    }

    /**
     * Writes schoolExceptionEnabled to column proxy.h.J.
     */
    public final void setSchoolExceptionEnabled(boolean schoolExceptionEnabled) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.J, row.getObjectKey(), schoolExceptionEnabled);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.J, schoolExceptionEnabled);
        }
    }

    /**
     * Writes yardMoveEnabled to column proxy.h.K.
     */
    public final void setYardMoveEnabled(boolean yardMoveEnabled) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.K, row.getObjectKey(), yardMoveEnabled);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.K, yardMoveEnabled);
        }
    }

    /**
     * Writes personalConveyanceEnabled to column proxy.h.L.
     */
    public final void setPersonalConveyanceEnabled(boolean personalConveyanceEnabled) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.L, row.getObjectKey(), personalConveyanceEnabled);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.L, personalConveyanceEnabled);
        }
    }

    /**
     * Writes waitingTimeExceptionEnabled to column proxy.h.M.
     */
    public final void setWaitingTimeExceptionEnabled(boolean waitingTimeExceptionEnabled) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.M, row.getObjectKey(), waitingTimeExceptionEnabled);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.M, waitingTimeExceptionEnabled);
        }
    }

    /**
     * Nullable co-driver name column keyed by proxy.h.O. setCoDriverFirstName delegates here, so
     * both names write the same column.
     */
    public final void setCoDriverName(String codriverName) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (codriverName == null) {
                    row.getTable().s(proxy.h.O, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.O, row.getObjectKey(), codriverName);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (codriverName == null) {
                ((Row) proxy.i.row).setNull(proxy.h.O);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.O, codriverName);
            }
        }
    }

    /**
     * The co-driver fields O to S are separate nullable strings, and each setter handles null on
     * its own.
     */
    public final void setCoDriverLastName(String codriverLastName) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (codriverLastName == null) {
                    row.getTable().s(proxy.h.P, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.P, row.getObjectKey(), codriverLastName);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (codriverLastName == null) {
                ((Row) proxy.i.row).setNull(proxy.h.P);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.P, codriverLastName);
            }
        }
    }

    /**
     * Writes coDriverId to column proxy.h.Q, storing null as null.
     */
    public final void setCoDriverId(String codriverId) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (codriverId == null) {
                    row.getTable().s(proxy.h.Q, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.Q, row.getObjectKey(), codriverId);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (codriverId == null) {
                ((Row) proxy.i.row).setNull(proxy.h.Q);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.Q, codriverId);
            }
        }
    }

    /**
     * Writes coDriverUserId to column proxy.h.R with the same null handling.
     */
    public final void setCoDriverUserId(String codriverUserId) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (codriverUserId == null) {
                    row.getTable().s(proxy.h.R, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.R, row.getObjectKey(), codriverUserId);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (codriverUserId == null) {
                ((Row) proxy.i.row).setNull(proxy.h.R);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.R, codriverUserId);
            }
        }
    }

    /**
     * Writes coDriverNote to column proxy.h.S; getCoDriverNoteOrEmpty maps a stored null to an
     * empty string.
     */
    public final void setCoDriverNote(String codriverNote) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (codriverNote == null) {
                    row.getTable().s(proxy.h.S, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.S, row.getObjectKey(), codriverNote);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (codriverNote == null) {
                ((Row) proxy.i.row).setNull(proxy.h.S);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.S, codriverNote);
            }
        }
    }

    /**
     * signature uses column proxy.h.N and the same null split as the other nullable strings.
     * getSignatureOrEmpty reads a null back as an empty string.
     */
    public final void setSignature(String signature) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                if (signature == null) {
                    row.getTable().s(proxy.h.N, row.getObjectKey());
                } else {
                    row.getTable().t(proxy.h.N, row.getObjectKey(), signature);
                }
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            if (signature == null) {
                ((Row) proxy.i.row).setNull(proxy.h.N);
            } else {
                ((Row) proxy.i.row).setString(proxy.h.N, signature);
            }
        }
    }

    /**
     * syncEvents uses column T. setUploaded in the alias block delegates here, so the two setters
     * are interchangeable.
     */
    public final void setSyncEvents(boolean syncEvents) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.T, row.getObjectKey(), syncEvents);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.T, syncEvents);
        }
    }

    /**
     * syncDVIR uses column V while syncForm below uses U, so the key letters do not follow the
     * order of the setters. Copying a setter means copying its exact key as well.
     */
    public final void setSyncDvir(boolean syncDvir) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.V, row.getObjectKey(), syncDvir);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.V, syncDvir);
        }
    }

    /**
     * Writes syncForm to column proxy.h.U.
     */
    public final void setSyncForm(boolean syncForm) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.U, row.getObjectKey(), syncForm);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.U, syncForm);
        }
    }

    /**
     * multiEventExist uses column W. setDvirEnabled delegates here, so both change this one stored
     * flag.
     */
    public final void setMultiEventExist(boolean multiEventExist) {
        k0_2 proxy = (k0_2) this;
        ObjectState state = proxy.i;
        if (state.underConstruction) {
            if (state.acceptDefaultValue) {
                Row row = (Row) state.row;
                row.getTable().p(proxy.h.W, row.getObjectKey(), multiEventExist);
            }
        } else {
            ((BaseRealm) state.realm).checkIfValid();
            ((Row) proxy.i.row).setBoolean(proxy.h.W, multiEventExist);
        }
    }

    /**
     * The ...Value getters return exactly what the plain getters below return; they read the same
     * realmGet$ method with no conversion.
     */
    public final String getUserIdValue() {
        return realmGet$userId();
    }

    public final long getDateValue() {
        return realmGet$date();
    }

    public final int getCycleRuleValue() {
        return realmGet$cycleRule();
    }

    public final int getCargoTypeValue() {
        return realmGet$cargoType();
    }

    public final long getLastIdEventValue() {
        return realmGet$lastIdEvent();
    }

    public final long getIdLogValue() {
        return realmGet$idLog();
    }

    /**
     * Reads the column twice, once for the null test and once to return it. An empty string is
     * returned only when the stored value is null, so a stored empty string also comes back as an
     * empty string.
     */
    public final String getDateStringOrEmpty() {
        return this.realmGet$dateString() == null ? "" : this.realmGet$dateString();
    }

    /**
     * When vehicles is null, a new detached RealmList is returned. Adding to that list does not
     * store anything on this object, because nothing links it back to the row.
     */
    public final RealmList<LogEntry> getVehiclesOrNew() {
        return this.realmGet$vehicles() == null ? new RealmList() : this.realmGet$vehicles();
    }

    public final String getTrailersOrEmpty() {
        return this.realmGet$trailers() == null ? "" : this.realmGet$trailers();
    }

    public final String getCarrierNameOrEmpty() {
        return this.realmGet$carrierName() == null ? "" : this.realmGet$carrierName();
    }

    /**
     * Same fallback as getVehiclesOrNew: a null dvirList yields a new empty list that is not
     * attached to this log.
     */
    public final RealmList<Dvir> getDvirListOrNew() {
        return this.realmGet$dvirList() == null ? new RealmList() : this.realmGet$dvirList();
    }

    /**
     * A null events list yields a fresh empty RealmList. Callers that need changes to persist must
     * use setEvents.
     */
    public final RealmList<Event> getEventsOrNew() {
        return this.realmGet$events() == null ? new RealmList() : this.realmGet$events();
    }

    /**
     * The returned fallback list is detached; only setHosViolationList writes the stored violation
     * list.
     */
    public final RealmList<RecordBase> getHosViolationListOrNew() {
        return this.realmGet$hosViolationList() == null ? new RealmList() : this.realmGet$hosViolationList();
    }

    /**
     * A null time zone reads back as the literal name "Central Standard Time", while getTimeZone
     * returns the null as it is.
     */
    public final String getTimeZoneOrCentral() {
        return this.realmGet$timeZone() == null ? "Central Standard Time" : this.realmGet$timeZone();
    }

    /**
     * Returns an empty string for a null signature; it reads the column twice like the other
     * ...OrEmpty getters.
     */
    public final String getSignatureOrEmpty() {
        return this.realmGet$signature() == null ? "" : this.realmGet$signature();
    }

    public final String getCoDriverLastNameOrEmpty() {
        return this.realmGet$coDriverLastName() == null ? "" : this.realmGet$coDriverLastName();
    }

    public final String getCoDriverIdOrEmpty() {
        return this.realmGet$coDriverId() == null ? "" : this.realmGet$coDriverId();
    }

    public final String getCoDriverNameOrEmpty() {
        return this.realmGet$coDriverName() == null ? "" : this.realmGet$coDriverName();
    }

    public final String getCoDriverNoteOrEmpty() {
        return this.realmGet$coDriverNote() == null ? "" : this.realmGet$coDriverNote();
    }

    public final String getShippingDocumentsOrEmpty() {
        return this.realmGet$shippingDocuments() == null ? "" : this.realmGet$shippingDocuments();
    }

    /**
     * isSyncEventsFlag and isSyncDvirFlag read the same columns as getSyncEvents and getSyncDVIR.
     */
    public final boolean isSyncEventsFlag() {
        return this.realmGet$syncEvents();
    }

    public final boolean isSyncDvirFlag() {
        return this.realmGet$syncDVIR();
    }

    // Accessors under the field names
    public long getIdLog() {
        // This block returns the raw realmGet$ values with no null fallback, so the String and
        // RealmList getters can return null.
        return realmGet$idLog();
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public long getDate() {
        return realmGet$date();
    }

    public long getResetCycleTime() {
        return realmGet$resetCycleTime();
    }

    public Date getDate1() {
        return realmGet$date1();
    }

    public String getDateString() {
        return realmGet$dateString();
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public String getTimeZone() {
        return realmGet$timeZone();
    }

    public int getCargoType() {
        return realmGet$cargoType();
    }

    public int getCycleRule() {
        return realmGet$cycleRule();
    }

    public int getRestart() {
        return realmGet$restart();
    }

    public int getRestBreak() {
        return realmGet$restBreak();
    }

    /**
     * getHasEdits and isHasEdits are two names for the same read; neither adds any logic.
     */
    public boolean getHasEdits() {
        return realmGet$hasEdits();
    }

    public boolean isHasEdits() {
        return realmGet$hasEdits();
    }

    public long getStartOdometer() {
        return realmGet$startOdometer();
    }

    public long getEndOdometer() {
        return realmGet$endOdometer();
    }

    public long getLastIdEvent() {
        return realmGet$lastIdEvent();
    }

    /**
     * Four getters in this class read exemptDriver: this one, isExemptDriver,
     * isDiagnosticSuppressed and isEditsOnly.
     */
    public boolean getExemptDriver() {
        return realmGet$exemptDriver();
    }

    public boolean isExemptDriver() {
        return realmGet$exemptDriver();
    }

    public boolean getReassignAllowed() {
        return realmGet$reassignAllowed();
    }

    public boolean isReassignAllowed() {
        return realmGet$reassignAllowed();
    }

    /**
     * Can return null, unlike getVehiclesOrNew; getEntries forwards to this method and returns the
     * same value.
     */
    public RealmList<LogEntry> getVehicles() {
        return realmGet$vehicles();
    }

    public String getTrailers() {
        return realmGet$trailers();
    }

    public long getDistance() {
        return realmGet$distance();
    }

    public String getShippingDocuments() {
        return realmGet$shippingDocuments();
    }

    public String getCarrierName() {
        return realmGet$carrierName();
    }

    public long getUsDotNumber() {
        return realmGet$usDotNumber();
    }

    /**
     * Returns the stored events list or null. To change it, go through setEvents so that unmanaged
     * elements are copied in during construction.
     */
    public RealmList<Event> getEvents() {
        return realmGet$events();
    }

    public RealmList<Event> getInactiveEvents() {
        return realmGet$inactiveEvents();
    }

    public RealmList<RecordBase> getHosViolationList() {
        return realmGet$hosViolationList();
    }

    public RealmList<Dvir> getDvirList() {
        return realmGet$dvirList();
    }

    /**
     * The get and is variants of each exception flag below return the same column, so either name
     * can be used.
     */
    public boolean getShortHaulExceptionEnabled() {
        return realmGet$shortHaulExceptionEnabled();
    }

    public boolean isShortHaulExceptionEnabled() {
        return realmGet$shortHaulExceptionEnabled();
    }

    public boolean getUseShortHaulException() {
        return realmGet$useShortHaulException();
    }

    public boolean isUseShortHaulException() {
        return realmGet$useShortHaulException();
    }

    public boolean getUseAdverseDrivingException() {
        return realmGet$useAdverseDrivingException();
    }

    public boolean isUseAdverseDrivingException() {
        return realmGet$useAdverseDrivingException();
    }

    public boolean getSchoolExceptionEnabled() {
        return realmGet$schoolExceptionEnabled();
    }

    public boolean isSchoolExceptionEnabled() {
        return realmGet$schoolExceptionEnabled();
    }

    public boolean getYardMoveEnabled() {
        return realmGet$yardMoveEnabled();
    }

    public boolean isYardMoveEnabled() {
        return realmGet$yardMoveEnabled();
    }

    public boolean getPersonalConveyanceEnabled() {
        return realmGet$personalConveyanceEnabled();
    }

    public boolean isPersonalConveyanceEnabled() {
        return realmGet$personalConveyanceEnabled();
    }

    public boolean getWaitingTimeExceptionEnabled() {
        return realmGet$waitingTimeExceptionEnabled();
    }

    public boolean isWaitingTimeExceptionEnabled() {
        return realmGet$waitingTimeExceptionEnabled();
    }

    public String getSignature() {
        return realmGet$signature();
    }

    public String getCoDriverName() {
        return realmGet$coDriverName();
    }

    public String getCoDriverLastName() {
        return realmGet$coDriverLastName();
    }

    public String getCoDriverId() {
        return realmGet$coDriverId();
    }

    public String getCoDriverUserId() {
        return realmGet$coDriverUserId();
    }

    public String getCoDriverNote() {
        return realmGet$coDriverNote();
    }

    public boolean getSyncEvents() {
        return realmGet$syncEvents();
    }

    public boolean isSyncEvents() {
        return realmGet$syncEvents();
    }

    public boolean getSyncForm() {
        return realmGet$syncForm();
    }

    public boolean isSyncForm() {
        return realmGet$syncForm();
    }

    /**
     * getSyncDVIR, getSyncDvir and isSyncDVIR all return the one syncDVIR column, which
     * setSyncDvir and setDvirUploaded write.
     */
    public boolean getSyncDVIR() {
        return realmGet$syncDVIR();
    }

    public boolean getSyncDvir() {
        return realmGet$syncDVIR();
    }

    public boolean isSyncDVIR() {
        return realmGet$syncDVIR();
    }

    /**
     * Both multiEventExist getters read the column that setMultiEventExist and setDvirEnabled
     * write.
     */
    public boolean getMultiEventExist() {
        return realmGet$multiEventExist();
    }

    public boolean isMultiEventExist() {
        return realmGet$multiEventExist();
    }

    // Other names the screens and helpers use for the fields above.

    public long getId() { return realmGet$idLog(); }
    /**
     * getId and getDayId both return idLog, so the two names always agree.
     */
    public long getDayId() { return realmGet$idLog(); }
    /**
     * getLogDate returns the long date column, not date1.
     */
    public long getLogDate() { return realmGet$date(); }
    public long getLastEventId() { return realmGet$lastIdEvent(); }
    /**
     * Returns the stored long directly; since the type is primitive, no null fallback is needed.
     */
    public long getLastIdEventOrNew() { return realmGet$lastIdEvent(); }
    /**
     * Forwards to getVehicles, so it can return null where getVehiclesOrNew would not.
     */
    public RealmList<LogEntry> getEntries() { return getVehicles(); }
    public String getShipmentNumber() { return realmGet$shippingDocuments(); }
    public String getTrailerNumber() { return realmGet$trailers(); }
    public String getCoDriverFirstName() { return realmGet$coDriverName(); }
    /**
     * First-name reads and writes both map to coDriverName, so getCoDriverFirstName returns what
     * this method stored.
     */
    public void setCoDriverFirstName(String coDriverFirstName) { setCoDriverName(coDriverFirstName); }
    /** The adverse driving exception extends the driving limit by two hours. */
    public boolean hasDrivingExtension() { return realmGet$useAdverseDrivingException(); }
    /** An exempt driver's log leaves out the data transfer and data recording issues. */
    public boolean isDiagnosticSuppressed() { return realmGet$exemptDriver(); }
    /**
     * Reads the exemptDriver column, the same one isDiagnosticSuppressed and isExemptDriver read.
     */
    public boolean isEditsOnly() { return realmGet$exemptDriver(); }
    public void setIsShortHaulExceptionEnabled(boolean shortHaulExceptionEnabled) { setShortHaulExceptionEnabled(shortHaulExceptionEnabled); }
    /**
     * Writes the syncEvents column, so isSyncEvents and getSyncEvents return this value
     * afterwards.
     */
    public void setUploaded(boolean uploaded) { setSyncEvents(uploaded); }
    /**
     * Writes syncDVIR through setSyncDvir, which is read back by getSyncDVIR and its two aliases.
     */
    public void setDvirUploaded(boolean dvirUploaded) { setSyncDvir(dvirUploaded); }
    /**
     * Writes the multiEventExist column, which isMultiEventExist and getMultiEventExist return.
     */
    public void setDvirEnabled(boolean dvirEnabled) { setMultiEventExist(dvirEnabled); }


    /**
     * final, so subclasses cannot change this text form. It reads every column, including the four
     * link lists, each shown with its own toString.
     */
    @Override
    public final String toString() {
        // String fields are wrapped in single quotes and concatenated as they are, so a null shows
        // as 'null' instead of an empty string. The text opens with the label Logs.
        return "Logs{"+
                "idLog="+realmGet$idLog()+
                ", userId='"+realmGet$userId()+'\''+
                ", date="+realmGet$date()+
                ", resetCycleTime="+realmGet$resetCycleTime()+
                ", date1="+realmGet$date1()+
                ", dateString='"+realmGet$dateString()+'\''+
                ", duration="+realmGet$duration()+
                ", timeZone='"+realmGet$timeZone()+'\''+
                ", cycleRule="+realmGet$cycleRule()+
                ", cargoType="+realmGet$cargoType()+
                ", restart="+realmGet$restart()+
                ", restBreak="+realmGet$restBreak()+
                ", hasEdits="+realmGet$hasEdits()+
                ", startOdometer="+realmGet$startOdometer()+
                ", endOdometer="+realmGet$endOdometer()+
                ", lastIdEvent="+realmGet$lastIdEvent()+
                ", exemptDriver="+realmGet$exemptDriver()+
                ", reassignAllowed="+realmGet$reassignAllowed()+
                ", vehicles="+realmGet$vehicles()+
                ", trailers='"+realmGet$trailers()+'\''+
                ", distance="+realmGet$distance()+
                ", shippingDocuments='"+realmGet$shippingDocuments()+'\''+
                ", carrierName='"+realmGet$carrierName()+'\''+
                ", usDotNumber="+realmGet$usDotNumber()+
                ", events="+realmGet$events()+
                ", inactiveEvents="+realmGet$inactiveEvents()+
                ", hosViolationList="+realmGet$hosViolationList()+
                ", dvirList="+realmGet$dvirList()+
                ", shortHaulExceptionEnabled="+realmGet$shortHaulExceptionEnabled()+
                ", useShortHaulException="+realmGet$useShortHaulException()+
                ", useAdverseDrivingException="+realmGet$useAdverseDrivingException()+
                ", schoolExceptionEnabled="+realmGet$schoolExceptionEnabled()+
                ", yardMoveEnabled="+realmGet$yardMoveEnabled()+
                ", personalConveyanceEnabled="+realmGet$personalConveyanceEnabled()+
                ", waitingTimeExceptionEnabled="+realmGet$waitingTimeExceptionEnabled()+
                ", signature='"+realmGet$signature()+'\''+
                ", coDriverName='"+realmGet$coDriverName()+'\''+
                ", coDriverLastName='"+realmGet$coDriverLastName()+'\''+
                ", coDriverId='"+realmGet$coDriverId()+'\''+
                ", coDriverUserId='"+realmGet$coDriverUserId()+'\''+
                ", coDriverNote='"+realmGet$coDriverNote()+'\''+
                ", syncEvents="+realmGet$syncEvents()+
                ", syncForm="+realmGet$syncForm()+
                ", syncDVIR="+realmGet$syncDVIR()+
                ", nultiEventExist="+realmGet$multiEventExist()+
                '}';
    }

}
