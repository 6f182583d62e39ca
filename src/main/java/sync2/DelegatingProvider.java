/*
 * Supplies one of two sync objects on demand, depending on which constructor built it. Kind 0
 * makes an Uploader from a context, an event synchronizer and a backend. Kind 1 makes a
 * DefaultScheduler from an executor, a synchronizer, an uploader and a time source. Every get call
 * resolves the wrapped providers again and builds a new object. A kind-1 instance takes another
 * DelegatingProvider as its uploader source.
 */
package sync2;

import app.currentdata.TaggedDelegate;

import app.util.SignatureAndSettingsHelper;

import modules.ContextModule;

import scheduling.Backend;

import scheduling.DefaultScheduler;

import scheduling.Uploader;

import synchronization.EventSynchronizer;

import clock.TimeSource;

import config.ClockConfig;

import config.ThreadConfig;

import provider.ValueProvider;

import android.content.Context;

import java.util.concurrent.Executor;

public final class DelegatingProvider implements ValueProvider {
    /**
     * Fixed by the constructor. 0 selects the Uploader branch in get and 1 the scheduler branch.
     */
    public final int caseIndex;
    public final ValueProvider contextProvider;
    public final ValueProvider dataProvider;
    public final ValueProvider storeProvider;
    public final ValueProvider clockProvider;

    public DelegatingProvider(ContextModule contextModule, ValueProvider dataProvider, TaggedDelegate delegate) {
        this.caseIndex = 0;
        // Kind 0 takes its fourth provider from the shared ClockConfig.INSTANCE rather than from a
        // parameter.
        SignatureAndSettingsHelper clockSource = ClockConfig.INSTANCE;
        this.contextProvider = contextModule;
        this.dataProvider = dataProvider;
        this.storeProvider = delegate;
        this.clockProvider = clockSource;
    }

    public DelegatingProvider(ValueProvider contextProvider, ValueProvider dataProvider, DelegatingProvider configProvider, ValueProvider clockProvider) {
        this.caseIndex = 1;
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.storeProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public final Object get() {
        switch(this.caseIndex) {
            case 0: {
                // Each cast assumes its provider returns the matching type. A mismatch throws
                // ClassCastException at that line.
                Context context = (Context) contextProvider.get();
                EventSynchronizer synchronizer = (EventSynchronizer) dataProvider.get();
                Backend backend = (Backend) storeProvider.get();
                // resolved as well, though the uploader does not take it
                ThreadConfig threadConfig = (ThreadConfig) clockProvider.get();
                return new Uploader(context, synchronizer, backend);
            }
            default:
                // Handles caseIndex 1. The four providers map in order to executor, synchronizer,
                // uploader and time source.
                return new DefaultScheduler((Executor) this.contextProvider.get(), (EventSynchronizer) this.dataProvider.get(), (Uploader) this.storeProvider.get(), (TimeSource) this.clockProvider.get());
        }
    }
}
