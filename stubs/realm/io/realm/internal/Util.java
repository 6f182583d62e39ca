// Stand-in for Realm (in-memory, for the desktop JVM).
package io.realm.internal;

import io.realm.RealmModel;
import io.realm.RealmObject;

public class Util {
    /** The model class of a proxy class (e0_2 -> Event); any other class as it is. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        Class<?> superclass = clazz.getSuperclass();
        if (RealmObjectProxy.class.isAssignableFrom(clazz) && superclass != Object.class && superclass != RealmObject.class) {
            return (Class<? extends RealmModel>) superclass;
        }
        return clazz;
    }
}
