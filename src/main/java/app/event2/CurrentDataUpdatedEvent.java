package app.event2;

/**
 * Posted after the current vehicle data were read from the server and stored. Carries no data.
 */
public final class CurrentDataUpdatedEvent {
}
