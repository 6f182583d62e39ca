// Stand-in for Realm (in-memory, for the desktop JVM): field paths are the Realm field names
// themselves, so there is nothing to map.
package io.realm.internal.objectstore;

public class OsKeyPathMapping {
}
