/*
 * Carries an id, a name and a time across Android Parcels. writeToParcel writes them, and the
 * shared CREATOR from ParcelCreatorFactory builds instances back from a Parcel.
 */
package model;

import parcel.ParcelCreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableItem implements Parcelable {
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new ParcelCreatorFactory(3);
    public long id;
    public String name;
    public long time;

    public ParcelableItem(long id, long time, String name) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.time);
    }

    /**
     * Leaves id and time at 0 and name null until they are set.
     */
    public ParcelableItem() {}
}
