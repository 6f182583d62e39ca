// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm;

public abstract class BaseRealm extends d_2 {
    public void checkIfValid() {
        D();
    }
}
