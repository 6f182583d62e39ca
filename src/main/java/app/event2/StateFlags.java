package app.event2;

public final class StateFlags {
    public boolean active;
    public boolean complete;
    public boolean pending;
    public int index;
    public int mode = 0;

    /**
     * Sets only mode. All flags start false and index starts at zero.
     */
    public StateFlags(int mode) {
        this.mode = mode;
    }

    /**
     * mode stays zero. SyncDataService passes true as the last argument only for a successful
     * sync, so complete (what SyncDataActivity waits for) follows it.
     */
    public StateFlags(int index, boolean active, boolean pending) {
        this.active = active;
        this.complete = pending;
        this.pending = pending;
        this.index = index;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final boolean isPending() {
        return pending;
    }

}
