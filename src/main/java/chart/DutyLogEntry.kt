package chart

import android.os.Parcel
import android.os.Parcelable

/**
 * One segment of a day's duty status chart: the event it comes from, its status code, its span
 * and its duration in minutes. The edit screens keep their chart points in saved state, so it is
 * Parcelable. Status 0 marks a hole that no event fills.
 */
class DutyLogEntry() : Parcelable {
    var eventId: Long = 0L
    var dutyStatus: Int = 0
    var startTime: Long = 0L
    var endTime: Long = 0L
    var duration: Int = 0

    /**
     * The end and the duration are set later, from the next entry's start.
     */
    constructor(eventId: Long, dutyStatus: Int, startTime: Long) : this() {
        this.eventId = eventId
        this.dutyStatus = dutyStatus
        this.startTime = startTime
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(eventId)
        dest.writeInt(dutyStatus)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeInt(duration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DutyLogEntry> = object : Parcelable.Creator<DutyLogEntry> {
            override fun createFromParcel(source: Parcel): DutyLogEntry {
                val entry = DutyLogEntry(source.readLong(), source.readInt(), source.readLong())
                entry.endTime = source.readLong()
                entry.duration = source.readInt()
                return entry
            }

            override fun newArray(size: Int): Array<DutyLogEntry?> = arrayOfNulls(size)
        }
    }
}
