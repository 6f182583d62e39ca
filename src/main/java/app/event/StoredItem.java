package app.event;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Plain field holder. Every setter assigns without any check, so null strings, negative times and
 * NaN floats are stored exactly as given.
 */
public class StoredItem extends RealmObject
{
    public String title;
    public String description;

    public long startTime;
    public long endTime;
    /**
     * duration is stored on its own; nothing here keeps it equal to endTime minus startTime.
     */
    public long duration;

    public long sortOrder;

    public float weight;
    public float rating;
    public String label;
    public String note;

    /**
     * A plain new StoredItem() is not a RealmObjectProxy, so b() runs only for proxy subclasses.
     */
    public StoredItem() {
        // Only managed proxy instances take this call
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).b();
        }
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getNote() {
        return note;
    }

    public long getDuration() {
        return duration;
    }

    public float getWeight() {
        return weight;
    }

    public float getRating() {
        return rating;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
