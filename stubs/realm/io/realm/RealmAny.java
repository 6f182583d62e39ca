// Stand-in for Realm (in-memory, for the desktop JVM): a value of any Realm type (only the null
// and object values are made here).
package io.realm;

import F2.a_2;
import io.realm.internal.MemStore;
import io.realm.internal.y_2;

public class RealmAny {
    public enum Type {
        INTEGER, BOOLEAN, STRING, BINARY, DATE, FLOAT, DOUBLE, DECIMAL128, OBJECT_ID, OBJECT, UUID, NULL
    }

    private final Type type;
    private final Object value;

    private RealmAny(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static RealmAny nullValue() {
        return new RealmAny(Type.NULL, null);
    }

    public static RealmAny valueOf(RealmModel value) {
        return value == null ? nullValue() : new RealmAny(Type.OBJECT, value);
    }

    public Type getType() {
        return type;
    }

    public Class<?> getValueClass() {
        return value == null ? null : value.getClass();
    }

    public boolean isNull() {
        return type == Type.NULL;
    }

    public <T extends RealmModel> T asRealmModel(Class<T> clazz) {
        return clazz.cast(value);
    }

    /** getNativePtr: here the object key of a managed object; an unmanaged one has none. */
    public long a() {
        a_2 s = MemStore.state(value);
        if (type != Type.OBJECT || s == null) {
            throw new IllegalStateException("Only managed Realm objects have a key in the Realm.");
        }
        return ((y_2) s.c).C();
    }
}
