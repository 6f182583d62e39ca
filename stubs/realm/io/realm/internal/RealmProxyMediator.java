// Stand-in for Realm (in-memory, for the desktop JVM): the schema mediator (proxy factory) of the
// default configuration.
package io.realm.internal;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.d_2;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmProxyMediator {
    public final String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return MemStore.table(clazz).getClassName();
    }

    /** The managed object of a row for a Realm instance (the proxy, or the plain model itself). */
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, Cols columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields) {
        return clazz.cast(MemStore.obj((y_2) row, (d_2) baseRealm));
    }

    /** Only embedded classes can be updated in place, and the app declares none. */
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw new IllegalStateException("This class is not marked embedded: "
                + getSimpleClassName(Util.getOriginalModelClass(managedObject.getClass())));
    }
}
