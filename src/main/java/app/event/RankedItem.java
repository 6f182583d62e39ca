/*
 * Abstract Realm model made of many abstract getters and final setters, plus display defaults,
 * clamped numbers, a second set of domain-named accessors and an ordering by creation time. Every
 * setter casts this to o0 and follows one pattern. When proxy.i.a holds, it writes into row
 * state.c only if state.b also holds; otherwise it calls D() on state.d and then writes into
 * proxy.i.c. The write call depends on the value's type: r or l for int, long and Long; q or h for
 * float; p or v for boolean; s or t for a null String and t or f for a non-null one. The 31
 * setters each use a different h key, and the domain-named accessors only forward to the generic
 * pairs.
 */
package app.event;

import F2.a_2;
import io.realm.RealmObject;
import io.realm.d_2;
import io.realm.o0;
import io.realm.internal.y_2;

/**
 * Raw Comparable: compareTo takes Object and casts it to Event, so sorting a collection that holds
 * other types throws ClassCastException.
 */
public abstract class RankedItem extends RealmObject implements Comparable
{
    public abstract long getIdentifier();

    public abstract int getStatusCode();

    public abstract long getCreatedAt();
    public abstract long getUpdatedAt();
    public abstract long getModifiedAt();

    public abstract long getDeadline();

    public abstract int getLevel();

    public abstract String getTitle();
    public abstract int getKind();
    public abstract String getAlias();
    public abstract String getNote();
    public abstract long getExpiry();
    public abstract int getPriority();

    public abstract String getRemark();
    public abstract int getOrder();
    /**
     * The only boxed numeric getter, so it can return null, and callers that unbox it must allow
     * for that.
     */
    public abstract Long getCount();
    public abstract String getLabel();
    public abstract String getDescription();
    public abstract int getRank();
    public abstract long getOffset();

    /**
     * This value, not getRatio, is the one getClampedRatio clamps.
     */
    public abstract float getScale();

    public abstract String getKey();


    public abstract boolean isVisible();
    public abstract boolean isActive();
    public abstract int getWeight();

    public abstract int getDepth();
    public abstract int getScore();

    public abstract String getFooter();

    /**
     * This value, not getScale, is the one getBoundedScale clamps.
     */
    public abstract float getRatio();


    // Setters write through the generated proxy's row
    public final void setStatusCode(int code) {
        // Throws ClassCastException unless this is an o0. Every setter below uses the same cast,
        // so none of them can run on a plain subclass built with new.
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        // On this branch nothing is written unless state.b also holds; with state.a set and
        // state.b clear, the call returns having stored nothing.
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                // Writes under h.h. No domain-named accessor forwards to this setter, and
                // getStatus only reads the value back through getStatusCode.
                row.o().r(proxy.h.h, row.C(), code);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.h, code);
        }
    }

    /**
     * Same path as setStatusCode, keyed by h.e; setIdLog forwards here.
     */
    public final void setIdentifier(long identifier) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.e, row.C(), identifier);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.e, identifier);
        }
    }

    /**
     * Keyed by h.f; setStartTime forwards here. compareTo orders items by the value getCreatedAt
     * returns.
     */
    public final void setCreatedAt(long createdAt) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.f, row.C(), createdAt);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.f, createdAt);
        }
    }

    /**
     * Keyed by h.g; setIdVehicle forwards here.
     */
    public final void setUpdatedAt(long updatedAt) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.g, row.C(), updatedAt);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.g, updatedAt);
        }
    }

    /**
     * Keyed by h.j; setIdEvent forwards here.
     */
    public final void setModifiedAt(long modifiedAt) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.j, row.C(), modifiedAt);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.j, modifiedAt);
        }
    }

    /**
     * Keyed by h.m; setReferenceId forwards here.
     */
    public final void setDeadline(long deadline) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.m, row.C(), deadline);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.m, deadline);
        }
    }

    /**
     * Keyed by h.o; setDuration forwards here. getClampedLevel does not read this value; it clamps
     * getWeight instead.
     */
    public final void setLevel(int level) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.o, row.C(), level);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.o, level);
        }
    }

    /**
     * Keyed by h.k; setUserId forwards here. Null is written with s on the first path and t on the
     * second, and non-null with t and f. getDisplayTitle turns a null or empty value into "X".
     */
    public final void setTitle(String title) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (title == null) {
                    row.o().s(proxy.h.k, row.C());
                } else {
                    row.o().t(proxy.h.k, row.C(), title);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (title == null) {
                ((y_2) proxy.i.c).t(proxy.h.k);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.k, title);
            }
        }
    }

    /**
     * Keyed by h.q; setSequenceNumber forwards here.
     */
    public final void setKind(int kind) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.q, row.C(), kind);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.q, kind);
        }
    }

    /**
     * Same string pattern as setTitle, keyed by h.l; setCreatedBy forwards here. getDisplayAlias
     * replaces a null or empty value with "X".
     */
    public final void setAlias(String alias) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (alias == null) {
                    row.o().s(proxy.h.l, row.C());
                } else {
                    row.o().t(proxy.h.l, row.C(), alias);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (alias == null) {
                ((y_2) proxy.i.c).t(proxy.h.l);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.l, alias);
            }
        }
    }

    /**
     * Keyed by h.t. No domain-named pair forwards here, and getDisplayNote reads the value back
     * with null turned into an empty string.
     */
    public final void setNote(String note) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (note == null) {
                    row.o().s(proxy.h.t, row.C());
                } else {
                    row.o().t(proxy.h.t, row.C(), note);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (note == null) {
                ((y_2) proxy.i.c).t(proxy.h.t);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.t, note);
            }
        }
    }

    /**
     * Keyed by h.n; setOdometer forwards here.
     */
    public final void setExpiry(long expiry) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.n, row.C(), expiry);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.n, expiry);
        }
    }

    /**
     * Keyed by h.r; setOriginCode forwards here.
     */
    public final void setPriority(int priority) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.r, row.C(), priority);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.r, priority);
        }
    }

    /**
     * String write keyed by h.w; setEventDataCheckValue forwards here.
     */
    public final void setRemark(String remark) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (remark == null) {
                    row.o().s(proxy.h.w, row.C());
                } else {
                    row.o().t(proxy.h.w, row.C(), remark);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (remark == null) {
                ((y_2) proxy.i.c).t(proxy.h.w);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.w, remark);
            }
        }
    }

    /**
     * Keyed by h.s; setEventType forwards here.
     */
    public final void setOrder(int order) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.s, row.C(), order);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.s, order);
        }
    }

    /**
     * Takes a boxed Long and passes it to the same r and l calls the long setters use. Keyed by
     * h.p, with setDurationInSeconds forwarding here.
     */
    public final void setCount(Long count) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.p, row.C(), count);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.p, count);
        }
    }

    /**
     * String write keyed by h.C; setLongitude forwards here, and getDisplayLabel reads it back
     * with null turned into "".
     */
    public final void setLabel(String label) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (label == null) {
                    row.o().s(proxy.h.C, row.C());
                } else {
                    row.o().t(proxy.h.C, row.C(), label);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (label == null) {
                ((y_2) proxy.i.c).t(proxy.h.C);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.C, label);
            }
        }
    }

    /**
     * String write keyed by h.D; setLatitude forwards here.
     */
    public final void setDescription(String description) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (description == null) {
                    row.o().s(proxy.h.D, row.C());
                } else {
                    row.o().t(proxy.h.D, row.C(), description);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (description == null) {
                ((y_2) proxy.i.c).t(proxy.h.D);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.D, description);
            }
        }
    }

    /**
     * Keyed by h.u; setAccumulatedVehicleMiles forwards here. getClampedRank reads this value back
     * through getRank.
     */
    public final void setRank(int rank) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.u, row.C(), rank);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.u, rank);
        }
    }

    /**
     * Float writes use q on the first path and h on the second. Keyed by h.B, with
     * setTotalEngineHours forwarding here; getBoundedScale clamps this value.
     */
    public final void setRatio(float ratio) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().q(proxy.h.B, row.C(), ratio);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).h(proxy.h.B, ratio);
        }
    }

    /**
     * Float write keyed by h.A; setElapsedEngineHours forwards here, and getClampedRatio clamps
     * this value.
     */
    public final void setScale(float scale) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().q(proxy.h.A, row.C(), scale);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).h(proxy.h.A, scale);
        }
    }

    /**
     * String write keyed by h.E; setTextLoc forwards here.
     */
    public final void setKey(String key) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (key == null) {
                    row.o().s(proxy.h.E, row.C());
                } else {
                    row.o().t(proxy.h.E, row.C(), key);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (key == null) {
                ((y_2) proxy.i.c).t(proxy.h.E);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.E, key);
            }
        }
    }

    /**
     * Keyed by h.x; setEndTime forwards here.
     */
    public final void setOffset(long offset) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.x, row.C(), offset);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.x, offset);
        }
    }

    /**
     * Keyed by h.y; setMalfunctionIndicatorStatus forwards here.
     */
    public final void setDepth(int depth) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.y, row.C(), depth);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.y, depth);
        }
    }

    /**
     * Keyed by h.z; setDataDiagnosticIndicatorStatus forwards here.
     */
    public final void setScore(int score) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.z, row.C(), score);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.z, score);
        }
    }

    /**
     * Boolean writes use p on the first path and v on the second. Keyed by h.i, with
     * setUseWaitingTimeException forwarding here.
     */
    public final void setVisible(boolean visible) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().p(proxy.h.i, row.C(), visible);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).v(proxy.h.i, visible);
        }
    }

    /**
     * Keyed by h.H; setRejected forwards here. isRejected and getActive both read the value back
     * through isActive.
     */
    public final void setActive(boolean active) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().p(proxy.h.H, row.C(), active);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).v(proxy.h.H, active);
        }
    }

    /**
     * Keyed by h.I; setCurrent forwards here. No abstract getter exists for this key, so isCurrent
     * reads it directly through proxy.i.g.
     */
    public final void setEnabled(boolean enabled) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().p(proxy.h.I, row.C(), enabled);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).v(proxy.h.I, enabled);
        }
    }

    // Stores the value that is passed
    public final void setMarked(boolean marked) {
        // Keyed by h.G, the same key isSync and getMarked read; setSync forwards here.
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().p(proxy.h.G, row.C(), marked);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).v(proxy.h.G, marked);
        }
    }

    /**
     * Keyed by h.v; setDistanceSinceLastCoord forwards here. getClampedLevel clamps the value read
     * back through getWeight.
     */
    public final void setWeight(int weight) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.v, row.C(), weight);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.v, weight);
        }
    }

    /**
     * String write keyed by h.F; setDiagnosticCode forwards here.
     */
    public final void setFooter(String footer) {
        o0 proxy = (o0) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (footer == null) {
                    row.o().s(proxy.h.F, row.C());
                } else {
                    row.o().t(proxy.h.F, row.C(), footer);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (footer == null) {
                ((y_2) proxy.i.c).t(proxy.h.F);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.F, footer);
            }
        }
    }

    /**
     * Plain alias of getStatusCode; none of the domain-named accessors reads that value.
     */
    public final int getStatus() {
        return getStatusCode();
    }

    public final String getDisplayAlias() {
        // Null and "" both give "X", but a single space has non-zero length and is returned as is.
        // getAlias is called up to three times.
        return getAlias() != null && !getAlias().isEmpty() ? getAlias() : "X";
    }

    public final long getTimestamp() {
        return getCreatedAt();
    }

    public final String getDisplayNote() {
        // Only null becomes ""; an empty note comes back unchanged.
        return getNote() == null ? "" : getNote();
    }

    public final String getDisplayLabel() {
        // Only null becomes "", whereas getLongitude returns the same label raw, null included.
        return getLabel() == null ? "" : getLabel();
    }

    public final String getDisplayTitle() {
        // Same rule as getDisplayAlias, applied to getTitle: null or "" gives "X", anything else
        // is returned.
        return getTitle() != null && !getTitle().isEmpty() ? getTitle() : "X";
    }

    public final float getBoundedScale() {
        // Clamps getRatio, not getScale. For example, 123456.0 gives 99999.9F and -2.5 gives 0.0F,
        // while NaN fails both tests and is returned unchanged.
        if(getRatio() > 99999.9) { return 99999.9F; }
        if(getRatio() < 0.0) { return 0.0F; }
        return getRatio();
    }

    // Clamp the scale value to a range of 0.0 to 99.9
    public final float getClampedRatio() {
        // The float is widened to double for these tests. For example, 150.0 gives 99.9F, -1.0
        // gives 0.0F and 42.5 passes through, while NaN fails both tests and comes back unchanged.
        if(getScale() > 99.9) {
            return 99.9F;
        }
        else if(getScale() < 0.0) {
            return 0.0F;
        }
        return getScale();
    }


    // Ranks above 16092 become 9999, negative ranks become 0
    public final int getClampedRank() {
        // The test is strictly greater, so 16092 is returned as 16092, 16093 becomes 9999 and -1
        // becomes 0.
        if(getRank() > 16092) {
            return 9999;
        }
        else if(getRank() < 0) {
            return 0;
        }
        return getRank();
    }

    // Clamp the weight value to a range of 0 to 6
    public final int getClampedLevel() {
        // Reads getWeight, not getLevel. For example, 9 gives 6, -3 gives 0 and 4 gives 4.
        if(getWeight() < 0) {
            return 0;
        }
        else if(getWeight() > 6) {
            return 6;
        }
        return getWeight();
    }

    // The columns carry the Realm field names of Event (see io.realm.o0 for which accessor pair
    // holds which field). These are those names for the accessors above; statusCode and note are
    // not among them because the accessors named so above already stand for those fields.
    public final long getIdLog() { return getIdentifier(); }
    public final void setIdLog(long value) { setIdentifier(value); }
    public final long getIdEvent() { return getModifiedAt(); }
    public final void setIdEvent(long value) { setModifiedAt(value); }
    public final long getReferenceId() { return getDeadline(); }
    public final void setReferenceId(long value) { setDeadline(value); }
    public final int getEventType() { return getOrder(); }
    public final void setEventType(int value) { setOrder(value); }
    public final long getIdVehicle() { return getUpdatedAt(); }
    public final void setIdVehicle(long value) { setUpdatedAt(value); }
    public final String getUserId() { return getTitle(); }
    public final void setUserId(String value) { setTitle(value); }
    public final String getCreatedBy() { return getAlias(); }
    public final void setCreatedBy(String value) { setAlias(value); }
    /**
     * Returns the same value as getTimestamp, since both read getCreatedAt.
     */
    public final long getStartTime() { return getCreatedAt(); }
    public final void setStartTime(long value) { setCreatedAt(value); }
    /**
     * The end time is stored under the offset key h.x, not under any key named for time.
     */
    public final long getEndTime() { return getOffset(); }
    public final void setEndTime(long value) { setOffset(value); }
    /**
     * Duration is the int level value; the boxed seconds count is a separate value under
     * getDurationInSeconds.
     */
    public final int getDuration() { return getLevel(); }
    public final void setDuration(int value) { setLevel(value); }
    public final Long getDurationInSeconds() { return getCount(); }
    public final void setDurationInSeconds(Long value) { setCount(value); }
    public final int getSequenceNumber() { return getKind(); }
    public final void setSequenceNumber(int value) { setKind(value); }
    public final int getOriginCode() { return getPriority(); }
    public final void setOriginCode(int value) { setPriority(value); }
    public final String getDiagnosticCode() { return getFooter(); }
    public final void setDiagnosticCode(String value) { setFooter(value); }
    public final int getMalfunctionIndicatorStatus() { return getDepth(); }
    public final void setMalfunctionIndicatorStatus(int value) { setDepth(value); }
    public final int getDataDiagnosticIndicatorStatus() { return getScore(); }
    public final void setDataDiagnosticIndicatorStatus(int value) { setScore(value); }
    public final String getEventDataCheckValue() { return getRemark(); }
    public final void setEventDataCheckValue(String value) { setRemark(value); }
    public final long getOdometer() { return getExpiry(); }
    public final void setOdometer(long value) { setExpiry(value); }
    public final int getAccumulatedVehicleMiles() { return getRank(); }
    public final void setAccumulatedVehicleMiles(int value) { setRank(value); }
    public final int getDistanceSinceLastCoord() { return getWeight(); }
    public final void setDistanceSinceLastCoord(int value) { setWeight(value); }
    public final float getTotalEngineHours() { return getRatio(); }
    public final void setTotalEngineHours(float value) { setRatio(value); }
    public final float getElapsedEngineHours() { return getScale(); }
    public final void setElapsedEngineHours(float value) { setScale(value); }
    public final String getLongitude() { return getLabel(); }
    public final void setLongitude(String value) { setLabel(value); }
    public final String getLatitude() { return getDescription(); }
    public final void setLatitude(String value) { setDescription(value); }
    public final String getTextLoc() { return getKey(); }
    public final void setTextLoc(String value) { setKey(value); }
    public final boolean isUseWaitingTimeException() { return isVisible(); }
    public final void setUseWaitingTimeException(boolean value) { setVisible(value); }
    public final boolean isRejected() { return isActive(); }
    public final void setRejected(boolean value) { setActive(value); }
    /**
     * Reads h.I directly through proxy.i.g and casts the result to boolean, so it also needs this
     * to be an o0. setCurrent writes the same key through setEnabled.
     */
    public final boolean isCurrent() { o0 proxy = (o0) this; return (boolean) proxy.i.g(proxy.h.I); }
    public final void setCurrent(boolean value) { setEnabled(value); }
    /** Like setMarked, setSync stores the value that is passed. */
    public final boolean isSync() { o0 proxy = (o0) this; return (boolean) proxy.i.g(proxy.h.G); }
    public final void setSync(boolean value) { setMarked(value); }
    /**
     * Returns the same value as isActive and isRejected.
     */
    public final boolean getActive() { return isActive(); }
    /**
     * Reads through isSync, so it returns the h.G value that setMarked and setSync write.
     */
    public final boolean getMarked() { return isSync(); }

    @Override
    public final int compareTo(Object comparator)
    {
        // An argument that is not an Event throws ClassCastException. A null argument passes the
        // cast and then throws NullPointerException at getStartTime.
        Event event = (Event) comparator;
        // Compares this item's getCreatedAt with the other's getStartTime using direct
        // comparisons, so no subtraction can overflow. For example, 100 vs 200 gives -1, 200 vs
        // 200 gives 0 and 300 vs 200 gives 1.
        if(getCreatedAt() < event.getStartTime()) {
            return -1;
        }
        else if(getCreatedAt() == event.getStartTime()) {
            return 0;
        }
        return 1;
    }
}
