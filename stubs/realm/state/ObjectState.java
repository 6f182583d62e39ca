// Stand-in for Realm (in-memory, for the desktop JVM): the proxy state under the readable names
// LogBase.java uses. F2.a_2 extends it, so one object carries both sets of names.
package state;

import io.realm.internal.MemStore;

public class ObjectState {
    public boolean underConstruction;
    public boolean acceptDefaultValue;
    public Object row;
    public Object realm;
    public Object excludeFields;

    /** Throws unless the argument is a live managed object. */
    public void checkValidObject(Object model) {
        if (!MemStore.isLive(model)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
    }
}
