/*
 * Realm model kept in public fields and keyed by the @PrimaryKey idFuelCost. Its getters and
 * setters read and write those fields under different names. Each accessor touches exactly one
 * field with no conversion; for example, getStartTime returns idFuelCost and getEndTime returns
 * vehicleId. The constructor calls b() on itself only when the instance is a RealmObjectProxy, so
 * a plain new StoredItem() skips that call.
 */
package app.event;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class StoredItem extends RealmObject
{
    public String userId;
    public String state;

    /**
     * Primary key field, which getStartTime and setStartTime read and write.
     */
    @PrimaryKey
    public long idFuelCost;
    public long vehicleId;
    public long odometer;

    public long dateTime;

    public float price;
    public float quantity;
    public String refNumber;
    public String notes;

    public StoredItem() {
        // Only managed proxy instances take this call
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).b();
        }
    }

    public long getSortOrder() {
        return dateTime;
    }

    /**
     * Returns the primary key idFuelCost, not a time value computed from dateTime.
     */
    public long getStartTime() {
        return idFuelCost;
    }

    public String getNote() {
        return notes;
    }

    /**
     * Returns the odometer field as is; nothing is computed from the time fields.
     */
    public long getDuration() {
        return odometer;
    }

    /**
     * getWeight and getRating return the float price and quantity fields.
     */
    public float getWeight() {
        return price;
    }

    public float getRating() {
        return quantity;
    }

    public String getLabel() {
        return refNumber;
    }

    /**
     * getDescription returns state, and getTitle returns userId.
     */
    public String getDescription() {
        return state;
    }

    public String getTitle() {
        return userId;
    }

    /**
     * Returns vehicleId; no time field is involved.
     */
    public long getEndTime() {
        return vehicleId;
    }

    public void setSortOrder(long sortOrder) {
        this.dateTime = sortOrder;
    }

    /**
     * Writes idFuelCost, the primary key, so calling this changes the object's key value.
     */
    public void setStartTime(long startTime) {
        this.idFuelCost = startTime;
    }

    public void setNote(String note) {
        this.notes = note;
    }

    public void setDuration(long duration) {
        this.odometer = duration;
    }

    public void setWeight(float weight) {
        this.price = weight;
    }

    public void setRating(float rating) {
        this.quantity = rating;
    }

    public void setLabel(String label) {
        this.refNumber = label;
    }

    public void setDescription(String description) {
        this.state = description;
    }

    public void setTitle(String title) {
        this.userId = title;
    }

    public void setEndTime(long endTime) {
        this.vehicleId = endTime;
    }
}
