// Stand-in for Realm (in-memory, for the desktop JVM): marker of model classes.
package io.realm;

public interface RealmModel {
}
