/*
 * Abstract Realm model with three numeric fields, each with an abstract getter and a final setter
 * that casts this to i0_2. The setters follow the same two paths as the other models. With
 * proxy.i.a set, they write into row state.c only when state.b also holds; otherwise they call D()
 * on state.d and then write into proxy.i.c. The keys are h.f for start time, h.e for end time and
 * h.g for level.
 */
package app.event;

import F2.a_2;
import io.realm.RealmObject;
import io.realm.d_2;
import io.realm.i0_2;
import io.realm.internal.y_2;

public abstract class RecordBase extends RealmObject
{
    public abstract long getStartTime();

    // Setters write through the generated proxy's row
    public final void setStartTime(long startTime) {
        // Throws ClassCastException unless this is an i0_2, so a plain subclass created with new
        // cannot use these setters.
        i0_2 proxy = (i0_2) this;
        a_2 state = proxy.i;
        // With state.a set and state.b clear, nothing is written.
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.f, row.C(), startTime);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.f, startTime);
        }
    }

    public abstract long getEndTime();
    /**
     * Same paths as setStartTime, keyed by h.e.
     */
    public final void setEndTime(long endTime) {
        i0_2 proxy = (i0_2) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.e, row.C(), endTime);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.e, endTime);
        }
    }

    public abstract int getLevel();
    /**
     * Same paths as setStartTime, keyed by h.g; the int is passed to the same r and l calls as the
     * long values.
     */
    public final void setLevel(int level) {
        i0_2 proxy = (i0_2) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                row.o().r(proxy.h.g, row.C(), level);
            }
        } else {
            ((d_2) state.d).D();
            ((y_2) proxy.i.c).l(proxy.h.g, level);
        }
    }
}
