// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
