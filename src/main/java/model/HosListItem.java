package model;

/**
 * The hours summary of a HOS recap row. ClickHandler (kinds 0 and 2) hands these values to the
 * hours summary dialog (d_2.Q) in field order, where they are read as the date, total on-duty,
 * on-duty, driving, total off-duty, off-duty and sleeper hours, the restart flag, restart hours,
 * restart time and exception type.
 */
public final class HosListItem {
    public final String currentStatusCode;
    public final String timeTillBreak;
    public final String breakTimerMinutes;
    public final String driveLimitMinutes;
    public final String shiftLimitMinutes;
    public final String cycleLimitMinutes;
    public final String allowedBreakHours;
    public final boolean hasSpecialDrivingExemption;
    public final int cycleType;
    public final String cycleStartTime;
    public final int timeZone;

    public HosListItem(String currentStatusCode, String timeTillBreak, String breakTimerMinutes, String driveLimitMinutes, String shiftLimitMinutes, String cycleLimitMinutes, String allowedBreakHours, boolean hasSpecialDrivingExemption, int cycleType, String cycleStartTime, int timeZone) {
        this.currentStatusCode = currentStatusCode;
        this.timeTillBreak = timeTillBreak;
        this.breakTimerMinutes = breakTimerMinutes;
        this.driveLimitMinutes = driveLimitMinutes;
        this.shiftLimitMinutes = shiftLimitMinutes;
        this.cycleLimitMinutes = cycleLimitMinutes;
        this.allowedBreakHours = allowedBreakHours;
        this.hasSpecialDrivingExemption = hasSpecialDrivingExemption;
        this.cycleType = cycleType;
        this.cycleStartTime = cycleStartTime;
        this.timeZone = timeZone;
    }
}
