// Stand-in for Realm (in-memory, for the desktop JVM): base class of the models.
package io.realm;

import F2.a_2;
import io.realm.internal.MemStore;
import io.realm.internal.y_2;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        a_2 s = MemStore.state(this);
        if (s == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ((d_2) s.d).D();
        MemStore.delete((y_2) s.c);
    }

    /** False once the object is deleted or its Realm closed; true for an unmanaged object. */
    public static boolean isValid(RealmModel object) {
        return MemStore.state(object) == null || MemStore.isLive(object);
    }
}
