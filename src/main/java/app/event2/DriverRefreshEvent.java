package app.event2;

/**
 * Asks for the vehicle list of the driver. Carries no data.
 */
public final class DriverRefreshEvent {
}
