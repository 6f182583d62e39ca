package app.event2;

/**
 * Posted after the driver settings were read from the server and stored. Carries no data.
 */
public final class AccountChangedEvent {
}
