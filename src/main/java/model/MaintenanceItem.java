package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A maintenance message of the list screens, made from a stored ItemBase row: title (its name),
 * message (its description) and the period it applies to. subtitle is the message and time and
 * date are the start time, as the rows and the details screen show them.
 */
public final class MaintenanceItem implements Parcelable {
    public static final Parcelable.Creator<MaintenanceItem> CREATOR = new Parcelable.Creator<MaintenanceItem>() {
        @Override
        public MaintenanceItem createFromParcel(Parcel in) {
            return new MaintenanceItem(in.readLong(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public MaintenanceItem[] newArray(int size) {
            return new MaintenanceItem[size];
        }
    };

    private final long endTime;
    private final String message;
    private final String title;
    private final long startTime;

    public MaintenanceItem(long endTime, String message, String title, long startTime) {
        this.endTime = endTime;
        this.message = message;
        this.title = title;
        this.startTime = startTime;
    }

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getSubtitle() { return message; }
    public long getTime() { return startTime; }
    public long getDate() { return startTime; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(endTime);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeLong(startTime);
    }
}
