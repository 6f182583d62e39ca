// Stand-in for Realm (in-memory, for the desktop JVM): the default (and only) configuration.
package io.realm;

import io.realm.internal.RealmProxyMediator;

public class RealmConfiguration {
    static final RealmConfiguration DEFAULT = new RealmConfiguration();

    /** The schema mediator (Realm's protected getSchemaMediator()). */
    public final RealmProxyMediator i = new RealmProxyMediator();

    private RealmConfiguration() {
    }

    /** All instances share one in-memory store, so they share one path. */
    public String getPath() {
        return "default.realm";
    }
}
