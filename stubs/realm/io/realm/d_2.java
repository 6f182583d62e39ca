// Stand-in for Realm (in-memory, for the desktop JVM): the base of a Realm instance under the name
// the Java models use (D() = checkIfValid). An instance counts its opens; it is closed at zero.
package io.realm;

import io.realm.internal.MemStore;

public abstract class d_2 {
    int refs;
    private final long epoch = MemStore.epoch;

    public void D() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isClosed() {
        return refs <= 0 || epoch != MemStore.epoch;
    }
}
