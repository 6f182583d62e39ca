package app.event2;

/**
 * Asks for the last duty status event of the driver. Carries no data.
 */
public final class ReloadEvent {
}
