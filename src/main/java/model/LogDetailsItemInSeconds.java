/*
 * Holds one row of a log-details list in one of three shapes, chosen by the constructor and
 * recorded in type: a daylight warning (0), an HOS violation over a time span (1), or a recorded
 * event over a time span (2). Each constructor fills only its own fields. The rest keep Java
 * defaults (0, false or null), so readers should branch on type before trusting a field. toString
 * prints every field whatever the kind, so unset ones show as 0, false or null.
 */
package model;

public final class LogDetailsItemInSeconds {
    /**
     * Set only by the constructors, to 0, 1 or 2, and never changed afterwards.
     */
    public final int type;
    public int hosType;
    public String violationMessage;
    public String dayLightWarningMessage;
    public long eventId;
    public long vehicleId;
    public int eventType;
    public String timeZone;
    public String txtLocation;
    public String note;
    public long startTime;
    public long endTime;
    /**
     * Boxed so it can be null. Only the event constructor assigns it, so kinds 0 and 1 always
     * leave it null.
     */
    public Long duration;
    public boolean useWaitingTime;
    public boolean fromUnidentifiedAccount;
    public boolean waitingCoDriverApproval;

    @Override
    public final String toString() {
        // vehicleId is printed under the label idVehicle.
        return "LogDetailsItemInSeconds{type=" + this.type + ", hosType=" + this.hosType + ", eventId=" + this.eventId + ", idVehicle=" + this.vehicleId + ", eventType=" + this.eventType + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", timeZone='" + this.timeZone + '\'' + ", duration=" + this.duration + ", useWaitingTime=" + this.useWaitingTime + ", txtLocation='" + this.txtLocation + '\'' + ", note='" + this.note + '\'' + ", violationMessage='" + this.violationMessage + '\'' + ", dayLightWarningMessage='" + this.dayLightWarningMessage + '\'' + ", fromUnidentifiedAccount=" + this.fromUnidentifiedAccount + ", waitingCoDriverApproval=" + this.waitingCoDriverApproval + '}';
    }

    /**
     * Kind 0 stores just the message. Its start and end times stay 0 and its other strings stay
     * null.
     */
    public LogDetailsItemInSeconds(String dayLightWarningMessage) {
        this.type = 0;
        this.dayLightWarningMessage = dayLightWarningMessage;
    }

    /**
     * Kind 1 stores a span with its HOS type and violation text. Event fields such as eventId and
     * vehicleId stay 0.
     */
    public LogDetailsItemInSeconds(int hosType, long startTime, long endTime, String violationMessage, String timeZone) {
        this.type = 1;
        this.hosType = hosType;
        this.violationMessage = violationMessage;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
    }

    /**
     * Kind 2 sets every event field but never hosType, violationMessage or dayLightWarningMessage.
     */
    public LogDetailsItemInSeconds(long eventId, long vehicleId, int eventType, long startTime, long endTime, String timeZone, Long duration, boolean useWaitingTime, String txtLocation, String note, boolean fromUnidentifiedAccount, boolean waitingCoDriverApproval) {
        this.type = 2;
        this.eventId = eventId;
        this.vehicleId = vehicleId;
        this.eventType = eventType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.duration = duration;
        this.useWaitingTime = useWaitingTime;
        this.txtLocation = txtLocation;
        this.note = note;
        this.fromUnidentifiedAccount = fromUnidentifiedAccount;
        this.waitingCoDriverApproval = waitingCoDriverApproval;
    }
}
