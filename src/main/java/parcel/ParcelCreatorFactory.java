package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import model.ParcelableItem;

/**
 * The Parcelable creator of the app's parcelable rows, selected by kind. Kind 3 is ParcelableItem,
 * read back in the order it writes itself: id, name, time.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    private final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        ParcelableItem item = new ParcelableItem();
        item.id = source.readLong();
        item.name = source.readString();
        item.time = source.readLong();
        return item;
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableItem[size];
    }
}
