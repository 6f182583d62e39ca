/*
 * Defines the abstract Realm model for an event record: subclasses supply every getter, while the
 * final setters here write each value straight into the proxy's row, each through its own column
 * key. The read methods wrap the getters and turn null, empty or out-of-range stored values into
 * display values without changing what is stored. A block of alias methods maps other names onto
 * the same fields. compareTo orders events by start time, and toString dumps the raw getter
 * values. Every setter casts this to e0_2, so the setters only work on a subclass instance that
 * implements that interface.
 */
package app.event;

import F2.a_2;
import io.realm.RealmObject;
import io.realm.d_2;
import io.realm.e0_2;
import io.realm.internal.y_2;

/**
 * Represents any event record.
 */
public abstract class Event extends RealmObject implements Comparable {

    // Setters write through the managed proxy; while the object is under construction
    // a value is only stored when default values are accepted.

    @Override
    public final int compareTo(Object obj) {
        // The cast throws ClassCastException when obj is not an Event, and a null obj fails on the
        // getter call below, so only collections holding events alone can be sorted with this.
        Event other = (Event) obj;
        // Ascending by start time: an event starting at 100 sorts before one at 200, and equal
        // start times return 0. Long.compare avoids the overflow that subtracting two longs and
        // narrowing the result to int could cause.
        return Long.compare(this.getStartTime(), other.getStartTime());
    }

    /**
     * The abstract getters are implemented by the subclass; the read and alias methods in this
     * class only wrap them.
     */
    public abstract long getIdEvent();

    /**
     * This is the pattern every setter below shares. It casts this to e0_2 and branches on
     * proxyState.a. When that flag is set, the value is written only if proxyState.b is also set,
     * through the row's table at the row's index. When it is clear, D() is called on proxyState.d
     * before the row is written directly.
     */
    public final void setIdEvent(long idEvent) {
        // The cast succeeds only when the runtime class implements e0_2; any other subclass of
        // Event gets a ClassCastException from every setter.
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                // Whole-number columns use r on this path and l on the other. The column key comes
                // from proxy.h and differs for each field, so a copied setter must have its key
                // changed in both branches or it writes the wrong column.
                row.o().r(proxy.h.f, row.C(), idEvent);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.f, idEvent);
        }
    }

    /**
     * Plain pass-through; unlike readOdometer and the other clamping readers, it applies no range
     * limit.
     */
    public final long readIdEvent() {
        return this.getIdEvent();
    }

    public abstract long getIdVehicle();

    public final void setIdVehicle(long idVehicle) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                // Only the key differs from setIdEvent. Using the same key in both branches is
                // what makes the two write paths land in the same column.
                row.o().r(proxy.h.j, row.C(), idVehicle);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.j, idVehicle);
        }
    }

    /**
     * Returns the same value as getVehicleId further down.
     */
    public final long readIdVehicle() {
        return this.getIdVehicle();
    }

    public abstract long getIdLog();

    public final void setIdLog(long idLog) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.e, row.C(), idLog);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.e, idLog);
        }
    }

    public final long readIdLog() {
        return this.getIdLog();
    }

    /**
     * The start time is the sort key for compareTo and is also what getCreatedTime returns.
     */
    public abstract long getStartTime();

    /**
     * Changing the start time changes this event's position under compareTo, but a list that is
     * already sorted is not reordered by this call.
     */
    public final void setStartTime(long startTime) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.m, row.C(), startTime);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.m, startTime);
        }
    }

    public final long readStartTime() {
        return this.getStartTime();
    }

    public abstract long getEndTime();

    /**
     * Nothing here ties the end time to the start time; any value is stored as given.
     */
    public final void setEndTime(long endTime) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.n, row.C(), endTime);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.n, endTime);
        }
    }

    public final long readEndTime() {
        return this.getEndTime();
    }

    public abstract int getDuration();

    /**
     * Also reached through setDurationMinutes. durationInSeconds is a separate column set by
     * setDurationInSeconds, and neither setter updates the other.
     */
    public final void setDuration(int duration) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.o, row.C(), duration);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.o, duration);
        }
    }

    public final int readDuration() {
        return this.getDuration();
    }

    /**
     * Stores the reading unclamped, so negative or very large values stay in the row and are only
     * limited when read through readOdometer.
     */
    public final void setOdometer(long odometer) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.x, row.C(), odometer);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.x, odometer);
        }
    }

    // Clamps the stored odometer for display
    public final long readOdometer() {
        // Worked cases: a stored 20000000 returns 9999999, a stored -5 returns 0, and 123456
        // passes through unchanged.
        if (this.getOdometer() > 16093438L) {
            return 9999999L;
        } else if (this.getOdometer() < 0L) {
            return 0L;
        }
        return this.getOdometer();
    }

    /**
     * toString prints this raw getter value, not the clamped one from readOdometer.
     */
    public abstract long getOdometer();

    public abstract float getTotalEngineHours();

    /**
     * Float columns use q on the managed path and h on the direct path, instead of the r and l
     * used for whole numbers.
     */
    public final void setTotalEngineHours(float totalEngineHours) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().q(proxy.h.A, row.C(), totalEngineHours);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).h(proxy.h.A, totalEngineHours);
        }
    }

    public final float readTotalEngineHours() {
        // Limits the display value to the range 0 through 99999.9: a stored 123456.5 returns
        // 99999.9F, -1.0 returns 0, and 250.5 passes through.
        if (getTotalEngineHours() > 99999.9) {
            return 99999.9F;
        } else if (getTotalEngineHours() < 0.0F) {
            return 0f;
        } else {
            return getTotalEngineHours();
        }
    }


    public abstract float getElapsedEngineHours();

    /**
     * Stores the value as given; range limits are applied only by readElapsedEngineHours.
     */
    public final void setElapsedEngineHours(float elapsedEngineHours) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().q(proxy.h.B, row.C(), elapsedEngineHours);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).h(proxy.h.B, elapsedEngineHours);
        }
    }

    public final float readElapsedEngineHours() {

        // Caps at 99.9 and floors at 0: a stored 120.0 reads back as 99.9F, -0.5 as 0, and 12.3
        // unchanged.
        if (getElapsedEngineHours() > 99.9) {
            return 99.9F;
        } else if (getElapsedEngineHours() < 0.0F) {
            return 0f;
        } else {
            return getElapsedEngineHours();
        }
    }

    /**
     * An int column written with the same r and l pair as the id fields; no range check is
     * applied.
     */
    public final void setMalfunctionIndicatorStatus(int malfunctionIndicatorStatus) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.u, row.C(), malfunctionIndicatorStatus);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.u, malfunctionIndicatorStatus);
        }
    }

    public final int readMalfunctionIndicatorStatus() {
        return this.getMalfunctionIndicatorStatus();
    }

    public abstract int getMalfunctionIndicatorStatus();

    /**
     * Also reached through setDataDiagnosticStatus; getDataDiagnosticStatus reads the same column
     * back.
     */
    public final void setDataDiagnosticIndicatorStatus(int dataDiagnosticIndicatorStatus) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.v, row.C(), dataDiagnosticIndicatorStatus);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.v, dataDiagnosticIndicatorStatus);
        }
    }

    public abstract int getDataDiagnosticIndicatorStatus();

    public final int readDataDiagnosticIndicatorStatus() {
        return this.getDataDiagnosticIndicatorStatus();
    }

    /**
     * Also reached through setSequenceId.
     */
    public final void setSequenceNumber(int sequenceNumber) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.q, row.C(), sequenceNumber);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.q, sequenceNumber);
        }
    }

    public abstract int getSequenceNumber();

    public final int readSequenceNumber() {
        return this.getSequenceNumber();
    }

    public abstract int getOriginCode();

    /**
     * Also reached through setRecordOrigin.
     */
    public final void setOriginCode(int originCode) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.r, row.C(), originCode);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.r, originCode);
        }
    }

    public final int readOriginCode() {
        return this.getOriginCode();
    }

    public abstract int getEventType();

    /**
     * The event type set here is the value getDutyStatus returns.
     */
    public final void setEventType(int eventType) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.h, row.C(), eventType);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.h, eventType);
        }
    }

    public final int readEventType() {
        return this.getEventType();
    }

    public abstract int getDistanceSinceLastCoord();

    // Stored distance is capped at 6
    public final void setDistanceSinceLastCoord(int distanceSinceLastCoord) {
        // Only the upper bound is applied when storing: 9 is stored as 6, while -3 is stored as -3
        // and left for the reader to floor.
        int capped = Math.min(distanceSinceLastCoord, 6);
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.z, row.C(), capped);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.z, capped);
        }
    }

    /**
     * Clamps into the range 0 to 6 on read, so a stored -3 reads as 0 and a stored 4 reads as 4.
     */
    public final int readDistanceSinceLastCoord() {

        if (this.getDistanceSinceLastCoord() < 0) {
            return 0;
        }

        return Math.min(this.getDistanceSinceLastCoord(), 6);
    }

    public abstract String getLatitude();

    /**
     * String setters split on null. On the managed path, s clears the column and t writes the
     * text. On the direct path, t with only a key handles null and f writes the text.
     */
    public final void setLatitude(String Latitude) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                // Null takes its own call instead of going to t with a null argument.
                if (Latitude == null) {
                    row.o().s(proxy.h.D, row.C());
                } else {
                    row.o().t(proxy.h.D, row.C(), Latitude);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (Latitude == null) {
                ((y_2) proxy.i.c).t(proxy.h.D);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.D, Latitude);
            }
        }
    }

    public final String readLatitude() {
        // Null and empty both read as "X": a stored null gives "X", "" gives "X", and "41.5" is
        // returned as is.
        if (this.getLatitude() == null) {
            return "X";
        } else {
            if (this.getLatitude().isEmpty()) {
                return "X";
            }
            return this.getLatitude();
        }
    }

    public abstract String getLongitude();

    public final void setLongitude(String Longitude) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (Longitude == null) {
                    row.o().s(proxy.h.C, row.C());
                } else {
                    row.o().t(proxy.h.C, row.C(), Longitude);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (Longitude == null) {
                ((y_2) proxy.i.c).t(proxy.h.C);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.C, Longitude);
            }
        }
    }

    public final String readLongitude() {
        // Same rule as readLatitude: a null or empty longitude becomes "X".
        if (this.getLongitude() == null) {
            return "X";
        } else {
            if (this.getLongitude().isEmpty()) {
                return "X";
            }
            return this.getLongitude();
        }
    }

    public abstract String getTextLocation();

    public final void setTextLocation(String TextLocation) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (TextLocation == null) {
                    row.o().s(proxy.h.E, row.C());
                } else {
                    row.o().t(proxy.h.E, row.C(), TextLocation);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (TextLocation == null) {
                ((y_2) proxy.i.c).t(proxy.h.E);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.E, TextLocation);
            }
        }
    }

    /**
     * Only null is replaced, with ""; an empty string is returned as is, unlike the "X" used for
     * coordinates.
     */
    public final String readTextLocation() {
        if (this.getTextLocation() == null) {
            return "";
        } else {
            return this.getTextLocation();
        }
    }

    public abstract String getUserId();

    /**
     * Writes its own column, separate from createdBy, which is the column getDriverId reads.
     */
    public final void setUserId(String UserId) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (UserId == null) {
                    row.o().s(proxy.h.k, row.C());
                } else {
                    row.o().t(proxy.h.k, row.C(), UserId);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (UserId == null) {
                ((y_2) proxy.i.c).t(proxy.h.k);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.k, UserId);
            }
        }
    }

    /**
     * This field has no read wrapper; toString prints it raw.
     */
    public abstract String getCreatedFrom();

    /**
     * Unlike the other string setters, this one has no null branch and passes the value straight
     * to t and f.
     */
    public final void setCreatedFrom(String CreatedFrom) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().t(proxy.h.G, row.C(), CreatedFrom);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).f(proxy.h.G, CreatedFrom);
        }
    }

    public abstract String getCreatedBy();

    /**
     * Also reached through setDriverId.
     */
    public final void setCreatedBy(String CreatedBy) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (CreatedBy == null) {
                    row.o().s(proxy.h.l, row.C());
                } else {
                    row.o().t(proxy.h.l, row.C(), CreatedBy);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (CreatedBy == null) {
                ((y_2) proxy.i.c).t(proxy.h.l);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.l, CreatedBy);
            }
        }
    }

    /**
     * Null reads as "", so getDriverId and readCreatedBy differ only for a null value: the first
     * returns null, this one returns "".
     */
    public final String readCreatedBy() {
        if (this.getCreatedBy() == null) {
            return "";
        } else {
            return this.getCreatedBy();
        }
    }

    public abstract String getNote();

    /**
     * Also reached through setAnnotation.
     */
    public final void setNote(String Note) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (Note == null) {
                    row.o().s(proxy.h.F, row.C());
                } else {
                    row.o().t(proxy.h.F, row.C(), Note);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (Note == null) {
                ((y_2) proxy.i.c).t(proxy.h.F);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.F, Note);
            }
        }
    }

    /**
     * Null becomes ""; any other value, including an empty string, passes through.
     */
    public final String readNote() {
        if (this.getNote() == null) {
            return "";
        } else {
            return this.getNote();
        }
    }

    public abstract int getStatusCode();

    /**
     * Also reached through setRecordStatus, and getRecordStatus returns the same column.
     */
    public final void setStatusCode(int StatusCode) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.s, row.C(), StatusCode);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.s, StatusCode);
        }
    }

    public final int readStatusCode() {
        return this.getStatusCode();
    }

    public abstract int getAccumulatedVehicleMiles();

    public final void setAccumulatedVehicleMiles(int accumulatedVehicleMiles) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.y, row.C(), accumulatedVehicleMiles);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.y, accumulatedVehicleMiles);
        }
    }

    /**
     * Caps values above 16092 to 9999 and floors negatives at 0: 16093 reads as 9999, 16092 stays
     * 16092, -7 reads as 0, and 500 stays 500.
     */
    public final int readAccumulatedVehicleMiles() {

        int accumulatedMiles = 0;

        if (this.getAccumulatedVehicleMiles() > 16092) {
            accumulatedMiles = 9999;
        } else {
            accumulatedMiles = Math.max(getAccumulatedVehicleMiles(), 0);
        }

        return accumulatedMiles;
    }

    public abstract boolean getSyncNote();

    /**
     * Unlike the other setters, this one is abstract, so the subclass decides how the column is
     * written; setEdited forwards here.
     */
    public abstract void setSyncNote(boolean syncNote);

    public final boolean readSyncNote() {
        return this.getSyncNote();
    }

    public abstract boolean getCurrent();

    /**
     * Booleans use p on the managed path and v on the direct path. getCurrent, isCurrent and
     * setNewRecord all work on this same column.
     */
    public final void setCurrent(boolean Compressed) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.L, row.C(), Compressed);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.L, Compressed);
        }
    }

    public abstract boolean getSync();

    /**
     * Also reached through setSynced; getSynced, isSync and readSync all return this value.
     */
    public final void setSync(boolean Sync) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.K, row.C(), Sync);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.K, Sync);
        }
    }

    public final boolean readSync() {
        return this.getSync();
    }

    public abstract String getEventDataCheckValue();

    /**
     * Also reached through setEventCheck.
     */
    public final void setEventDataCheckValue(String eventDataCheckValue) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (eventDataCheckValue == null) {
                    row.o().s(proxy.h.w, row.C());
                } else {
                    row.o().t(proxy.h.w, row.C(), eventDataCheckValue);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (eventDataCheckValue == null) {
                ((y_2) proxy.i.c).t(proxy.h.w);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.w, eventDataCheckValue);
            }
        }
    }

    /**
     * Null becomes ""; other values pass through unchanged.
     */
    public final String readEventDataCheckValue() {
        if (this.getEventDataCheckValue() == null) {
            return "";
        } else {
            return this.getEventDataCheckValue();
        }
    }

    /**
     * The three signature getters have no setters or read wrappers here; toString is their only
     * user in this class.
     */
    public abstract String getSignature();

    public abstract String getSignatureName();

    public abstract String getSignaturePathUrl();

    public abstract long getReferenceId();

    public final long readReferenceId() {
        return this.getReferenceId();
    }

    /**
     * Also reached through setRelatedEventId.
     */
    public final void setReferenceId(long referenceId) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.g, row.C(), referenceId);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.g, referenceId);
        }
    }

    public abstract String getTimeZone();

    /**
     * The time zone has no read wrapper, so a null value prints as null inside the quotes in
     * toString.
     */
    public final void setTimeZone(String timeZone) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (timeZone == null) {
                    row.o().s(proxy.h.M, row.C());
                } else {
                    row.o().t(proxy.h.M, row.C(), timeZone);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (timeZone == null) {
                ((y_2) proxy.i.c).t(proxy.h.M);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.M, timeZone);
            }
        }
    }

    public abstract boolean getUseWaitingTimeException();

    /**
     * isUseWaitingTime and isUseWaitingTimeException return this same value.
     */
    public final boolean readUseWaitingTimeException() {
        return this.getUseWaitingTimeException();
    }

    /**
     * Also reached through setUseWaitingTime.
     */
    public final void setUseWaitingTimeException(boolean value) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.i, row.C(), value);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.i, value);
        }
    }

    public abstract boolean getCmvUsedForPC();

    /**
     * Reports the column that setCmvUsedForPC writes.
     */
    public final boolean readCmvUsedForPC() {
        return this.getCmvUsedForPC();
    }

    // Only ever marks the flag as set
    public final void setCmvUsedForPC() {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.N, row.C(), true);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.N, true);
        }
    }

    /**
     * A boxed Boolean, so a subclass may return null, and readWaitingCoDriverApproval passes that
     * null through untouched.
     */
    public abstract Boolean getWaitingCoDriverApproval();

    public final Boolean readWaitingCoDriverApproval() {
        return this.getWaitingCoDriverApproval();
    }

    public final void setWaitingCoDriverApproval(Boolean value) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.I, row.C(), value);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.I, value);
        }
    }

    /**
     * A boxed Long; readDurationInSeconds returns null unchanged when the getter does.
     */
    public abstract Long getDurationInSeconds();

    public final Long readDurationInSeconds() {
        return this.getDurationInSeconds();
    }

    public final void setDurationInSeconds(Long longValue) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().r(proxy.h.p, row.C(), longValue);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).l(proxy.h.p, longValue);
        }
    }

    public abstract String getDiagnosticCode();

    /**
     * Null becomes ""; other values pass through unchanged.
     */
    public final String readDiagnosticCode() {
        if (this.getDiagnosticCode() == null) {
            return "";
        } else {
            return this.getDiagnosticCode();
        }
    }

    public final void setDiagnosticCode(String diagnosticCode) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                if (diagnosticCode == null) {
                    row.o().s(proxy.h.t, row.C());
                } else {
                    row.o().t(proxy.h.t, row.C(), diagnosticCode);
                }
            }
        } else {
            ((d_2) proxyState.d).D();
            if (diagnosticCode == null) {
                ((y_2) proxy.i.c).t(proxy.h.t);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.t, diagnosticCode);
            }
        }
    }

    /**
     * Boxed like waitingCoDriverApproval; setUnidentified forwards to the setter below.
     */
    public abstract Boolean getFromUnidentifiedAccount();

    public final Boolean readFromUnidentifiedAccount() {
        return this.getFromUnidentifiedAccount();
    }

    public final void setFromUnidentifiedAccount(Boolean value) {
        e0_2 proxy = (e0_2) this;
        a_2 proxyState = proxy.i;
        if (proxyState.a) {
            if (proxyState.b) {
                y_2 row = (y_2) proxyState.c;
                row.o().p(proxy.h.H, row.C(), value);
            }
        } else {
            ((d_2) proxyState.d).D();
            ((y_2) proxy.i.c).v(proxy.h.H, value);
        }
    }

    // Other names the screens and helpers use for the fields above: the related event is the
    // reference id, the driver id is createdBy, the record status and origin are the status and
    // origin codes, the annotation is the note, a new open record is the current one, and
    // "edited" means the note is synced.
    public final void setRelatedEventId(long relatedEventId) { setReferenceId(relatedEventId); }
    /**
     * Returns the raw createdBy, so null stays null here, unlike readCreatedBy.
     */
    public final String getDriverId() { return getCreatedBy(); }
    public final void setDriverId(String driverId) { setCreatedBy(driverId); }
    /**
     * Same value as readIdVehicle.
     */
    public final long getVehicleId() { return getIdVehicle(); }
    public final void setVehicleId(long vehicleId) { setIdVehicle(vehicleId); }
    public final void setSequenceId(int sequenceId) { setSequenceNumber(sequenceId); }
    public final int getRecordStatus() { return getStatusCode(); }
    public final void setRecordStatus(int recordStatus) { setStatusCode(recordStatus); }
    public final void setRecordOrigin(int recordOrigin) { setOriginCode(recordOrigin); }
    /**
     * The duty status is the stored event type, with no mapping applied.
     */
    public final int getDutyStatus() { return getEventType(); }
    /**
     * Returns the start time, so it matches the key compareTo sorts on.
     */
    public final long getCreatedTime() { return getStartTime(); }
    public final int getDurationMinutes() { return getDuration(); }
    public final void setDurationMinutes(int durationMinutes) { setDuration(durationMinutes); }
    public final void setDurationSeconds(Long durationSeconds) { setDurationInSeconds(durationSeconds); }
    /**
     * The setter alias goes through setDistanceSinceLastCoord, so the cap of 6 still applies. The
     * getter alias is raw, unlike readDistanceSinceLastCoord.
     */
    public final int getDistanceSinceLastCoordinate() { return getDistanceSinceLastCoord(); }
    public final void setDistanceSinceLastCoordinate(int distance) { setDistanceSinceLastCoord(distance); }
    public final int getDataDiagnosticStatus() { return getDataDiagnosticIndicatorStatus(); }
    public final void setDataDiagnosticStatus(int status) { setDataDiagnosticIndicatorStatus(status); }
    public final void setEventCheck(String eventCheck) { setEventDataCheckValue(eventCheck); }
    /**
     * Returns the raw text location; null stays null, unlike readTextLocation.
     */
    public final String getTextLoc() { return getTextLocation(); }
    public final void setTextLoc(String textLoc) { setTextLocation(textLoc); }
    public final void setAnnotation(String annotation) { setNote(annotation); }
    public final boolean isUseWaitingTime() { return getUseWaitingTimeException(); }
    public final void setUseWaitingTime(boolean useWaitingTime) { setUseWaitingTimeException(useWaitingTime); }
    /**
     * Identical to isUseWaitingTime.
     */
    public final boolean isUseWaitingTimeException() { return getUseWaitingTimeException(); }
    public final boolean isSync() { return getSync(); }
    /**
     * getSynced and isSync both return the sync flag.
     */
    public final boolean getSynced() { return getSync(); }
    public final void setSynced(boolean synced) { setSync(synced); }
    public final boolean isCurrent() { return getCurrent(); }
    /**
     * A new record is flagged through the current column.
     */
    public final void setNewRecord(boolean newRecord) { setCurrent(newRecord); }
    /**
     * Forwards to the abstract setSyncNote, so what happens depends on the subclass.
     */
    public final void setEdited(boolean edited) { setSyncNote(edited); }
    public final void setUnidentified(Boolean unidentified) { setFromUnidentifiedAccount(unidentified); }

    @Override
    public final String toString() {
        // Uses the raw getters, so clamped read values are not shown: a negative odometer prints
        // as negative, and null strings print as null inside the quotes. Every getter is called,
        // so a subclass getter that throws makes toString throw.
        return "Event{idLog=" + getIdLog() + ", idEvent=" + getIdEvent() + ", referenceId=" + getReferenceId()
                + ", eventType=" + getEventType() + ", useWaitingTimeException=" + getUseWaitingTimeException()
                + ", idVehicle=" + getIdVehicle() + ", userId='" + getUserId() + "', createdBy='" + getCreatedBy()
                + "', startTime=" + getStartTime() + ", endTime=" + getEndTime() + ", duration=" + getDuration()
                + ", durationInSeconds=" + getDurationInSeconds() + ", sequenceNumber=" + getSequenceNumber()
                + ", originCode=" + getOriginCode() + ", statusCode=" + getStatusCode() + ", diagnosticCode='"
                + getDiagnosticCode() + "', malfunctionIndicatorStatus=" + getMalfunctionIndicatorStatus()
                + ", dataDiagnosticIndicatorStatus=" + getDataDiagnosticIndicatorStatus()
                + ", eventDataCheckValue='" + getEventDataCheckValue() + "', odometer=" + getOdometer()
                + ", accumulatedVehicleMiles=" + getAccumulatedVehicleMiles()
                + ", distanceSinceLastCoord=" + getDistanceSinceLastCoord() + ", totalEngineHours="
                + getTotalEngineHours() + ", elapsedEngineHours=" + getElapsedEngineHours()
                + ", longitude='" + getLongitude() + "', latitude='" + getLatitude() + "', textLoc='"
                + getTextLocation() + "', note='" + getNote()
                + "', createdFrom='" + getCreatedFrom() + "', fromUnidentifiedAccount=" + getFromUnidentifiedAccount()
                + ", waitingCoDriverApproval=" + getWaitingCoDriverApproval()
                + ", syncNote=" + getSyncNote() + ", sync=" + getSync() + ", current=" + getCurrent()
                + ", timeZone='" + getTimeZone()
                + "', cmvUsedForPC=" + getCmvUsedForPC() + ", signatureName='" + getSignatureName()
                + "', signature='" + getSignature()
                + "', signaturePathUrl='" + getSignaturePathUrl() + "'}";
    }

}
