/*
 * Abstract Realm model with four string fields, where getLabel simply returns getCode. Each setter
 * casts this to q0_2 and picks one of two write paths by proxy.i.a. When proxy.i.a holds, the
 * setter writes into row state.c only if state.b also holds; otherwise it returns without storing
 * anything. When proxy.i.a does not hold, it first calls D() on state.d and then writes into
 * proxy.i.c. On both paths a null value goes through a different call than a non-null one. The
 * four setters each use a different h key: h.e, h.g, h.f and h.h. So no setter overwrites
 * another's value.
 */
package app.event;

import F2.a_2;
import io.realm.RealmObject;
import io.realm.d_2;
import io.realm.q0_2;
import io.realm.internal.y_2;

public abstract class LabeledItem extends RealmObject
{
    public abstract String getTag();
    /**
     * Returns whatever getCode returns, so setCode is the setter that changes this value; setTag
     * does not affect it.
     */
    public final String getLabel() {
        return getCode();
    }

    public abstract String getSymbol();
    public abstract String getColor();
    public abstract String getCode();

    // Setters write through the generated proxy's row
    public final void setTag(String tag) {
        // Throws ClassCastException unless this is a q0_2, so these setters cannot run on a plain
        // subclass built with new.
        q0_2 proxy = (q0_2) this;
        a_2 state = proxy.i;
        // With state.a set and state.b clear, the method ends here and nothing is written.
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (tag == null) {
                    // A null value goes through s, which receives only the key and row.C(). A
                    // non-null value goes through t, which also receives the value.
                    row.o().s(proxy.h.e, row.C());
                } else {
                    row.o().t(proxy.h.e, row.C(), tag);
                }
            }
        } else {
            ((d_2) state.d).D();
            // By this point D() on state.d has already run, so it comes before either write on
            // this path.
            if (tag == null) {
                ((y_2) proxy.i.c).t(proxy.h.e);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.e, tag);
            }
        }
    }

    /**
     * Same two paths and null handling as setTag, keyed by h.g instead of h.e.
     */
    public final void setSymbol(String symbol) {
        q0_2 proxy = (q0_2) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (symbol == null) {
                    row.o().s(proxy.h.g, row.C());
                } else {
                    row.o().t(proxy.h.g, row.C(), symbol);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (symbol == null) {
                ((y_2) proxy.i.c).t(proxy.h.g);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.g, symbol);
            }
        }
    }

    /**
     * Same paths as setTag, keyed by h.f.
     */
    public final void setColor(String color) {
        q0_2 proxy = (q0_2) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (color == null) {
                    row.o().s(proxy.h.f, row.C());
                } else {
                    row.o().t(proxy.h.f, row.C(), color);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (color == null) {
                ((y_2) proxy.i.c).t(proxy.h.f);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.f, color);
            }
        }
    }

    /**
     * Same paths as setTag, keyed by h.h. This is the value getLabel returns through getCode.
     */
    public final void setCode(String code) {
        q0_2 proxy = (q0_2) this;
        a_2 state = proxy.i;
        if (state.a) {
            if (state.b) {
                y_2 row = (y_2) state.c;
                if (code == null) {
                    row.o().s(proxy.h.h, row.C());
                } else {
                    row.o().t(proxy.h.h, row.C(), code);
                }
            }
        } else {
            ((d_2) state.d).D();
            if (code == null) {
                ((y_2) proxy.i.c).t(proxy.h.h);
            } else {
                ((y_2) proxy.i.c).f(proxy.h.h, code);
            }
        }
    }
}
