package app.event2;

/**
 * Asks for the driver's last status. Carries no data.
 */
public final class SyncEvent {
}
