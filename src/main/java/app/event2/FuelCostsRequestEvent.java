package app.event2;

/**
 * Asks for a page of fuel costs: limit entries, passing over the first offset ones.
 */
public final class FuelCostsRequestEvent {
    public final int limit;
    public final int offset;

    public FuelCostsRequestEvent(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }
}
