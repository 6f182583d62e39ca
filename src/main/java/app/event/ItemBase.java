package app.event;

import io.realm.RealmObject;

/**
 * Declares only abstract accessors; getEndTime has no matching setter here.
 */
public abstract class ItemBase extends RealmObject
{
    public abstract long getStartTime();
    public abstract void setStartTime(long startTime);

    public abstract long getEndTime();

    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getDescription();
    public abstract void setDescription(String description);
}
