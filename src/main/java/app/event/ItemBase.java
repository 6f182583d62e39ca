/*
 * Abstract Realm model whose start time, end time, name and description accessors are left to a
 * subclass. The one exception is setEndTime, which only works when the instance is an
 * io.realm.ItemBaseRealmProxy.
 */
package app.event;

import io.realm.RealmObject;

/**
 * Declares abstract accessors; setEndTime writes through the managed proxy's row.
 */
public abstract class ItemBase extends RealmObject
{
    public abstract long getStartTime();
    public abstract void setStartTime(long startTime);

    public abstract long getEndTime();

    public void setEndTime(long endTime) {
        // The cast throws ClassCastException for any instance that is not an ItemBaseRealmProxy,
        // such as a plain subclass created with new.
        io.realm.ItemBaseRealmProxy proxy = (io.realm.ItemBaseRealmProxy) this;
        proxy.i.s(proxy.h.f, endTime);
    }

    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getDescription();
    public abstract void setDescription(String description);
}
