// Stand-in for Realm (in-memory, for the desktop JVM): the proxy state the Java models write through
// (a = under construction, b = accept default value, c = row, d = realm, e = excluded fields).
package F2;

import io.realm.RealmList;
import io.realm.d_2;
import io.realm.internal.OsList;
import io.realm.internal.y_2;
import java.util.Collections;
import state.ObjectState;

public class a_2 extends ObjectState {
    public boolean a;
    public boolean b;
    public Object c;
    public Object d;
    public Object e;

    public a_2(Object row, Object realm) {
        c = this.row = row;
        d = this.realm = realm;
        e = excludeFields = Collections.emptyList();
    }

    public void b(Object model) {
        checkValidObject(model);
    }

    /** Reads a cell of the row after checking the realm is open (used by the proxies' getters). */
    public Object g(long col) {
        ((d_2) d).D();
        return ((y_2) c).get(col);
    }

    /** Writes a cell of the row (used by the proxies' own setters). */
    public void s(long col, Object value) {
        ((d_2) d).D();
        ((y_2) c).set(col, value);
    }

    /** The managed list held in a list cell; always the same instance for a row. */
    public RealmList<?> list(long col) {
        return ((OsList) g(col)).view();
    }
}
