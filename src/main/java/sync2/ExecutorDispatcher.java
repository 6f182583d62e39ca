/*
 * Holds the executor, event store, uploader, synchronizer and clock that this Dispatcher works
 * with. The constructor only stores them, and every field is final.
 */
package sync2;

import transport.TransportRuntime;

import events.EventStore;

import scheduling.Uploader;

import synchronization.EventSynchronizer;

import clock.TimeSource;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class ExecutorDispatcher implements Dispatcher {
    /**
     * Named after TransportRuntime rather than this class, so its messages appear under that
     * logger name.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final EventStore eventStore;
    public final Uploader uploader;
    public final EventSynchronizer synchronizer;
    public final TimeSource clock;

    public ExecutorDispatcher(Executor executor, EventStore eventStore, Uploader uploader, EventSynchronizer synchronizer, TimeSource clock) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.synchronizer = synchronizer;
        this.clock = clock;
    }
}
