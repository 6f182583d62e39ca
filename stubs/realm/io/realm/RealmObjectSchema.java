// Stand-in for Realm (in-memory, for the desktop JVM): the schema of one class.
package io.realm;

public class RealmObjectSchema {
    RealmObjectSchema() {
    }

    /** The app declares no embedded classes. */
    public boolean isEmbedded() {
        return false;
    }
}
