// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
