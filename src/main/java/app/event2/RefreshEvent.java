package app.event2;

/**
 * Bus event with no data; MainActivity subscribes to it, nothing posts it.
 */
public final class RefreshEvent {
}
