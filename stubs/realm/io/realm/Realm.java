// Stand-in for Realm (in-memory, for the desktop JVM): the data lives in io.realm.internal.MemStore,
// shared by the whole process. One ref-counted instance per thread; writes need the (single, global)
// write transaction; cancelTransaction rolls back.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import app.event.Event;
import app.event.EventBase;
import app.event.ItemBase;
import app.event.LabeledItem;
import app.event.LogBase;
import app.event.RankedItem;
import app.event.RecordBase;
import io.realm.internal.MemStore;

/**
 * Registers each model class's proxy factory and schema with MemStore when the class loads, keeps
 * one ref-counted instance per thread, and passes queries, object creation and transactions to
 * MemStore.
 */
public class Realm extends BaseRealm {
    private static final ThreadLocal<Realm> CURRENT = new ThreadLocal<>();

    static {
        MemStore.proxy(Event.class, e0_2::new, e0_2.SCHEMA);
        MemStore.proxy(LogBase.class, k0_2::new, k0_2.SCHEMA);
        MemStore.proxy(RankedItem.class, o0::new, o0.SCHEMA);
        MemStore.proxy(EventBase.class, c0_2::new, c0_2.SCHEMA);
        MemStore.proxy(RecordBase.class, i0_2::new, i0_2.SCHEMA);
        MemStore.proxy(LabeledItem.class, q0_2::new, q0_2.SCHEMA);
        MemStore.proxy(ItemBase.class, ItemBaseRealmProxy::new, ItemBaseRealmProxy.SCHEMA);
    }

    private Realm() {
    }

    public static void init(Context context) {
        // The Context is ignored in this stub, which only sets a flag, unlike Realm, which uses
        // it.
        MemStore.initialized = true;
    }

    public static Realm getDefaultInstance() {
        if (!MemStore.initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm r = CURRENT.get();
        if (r == null || r.isClosed()) {
            r = new Realm();
            CURRENT.set(r);
        }
        r.refs++;
        return r;
    }

    /** The open instance of this thread (managed lists bind their elements to it). */
    static Realm current() {
        Realm r = CURRENT.get();
        if (r == null) {
            throw new IllegalStateException("No open Realm instance on this thread.");
        }
        r.D();
        return r;
    }

    public void close() {
        if (refs > 0 && --refs == 0 && MemStore.inWrite()) {
            MemStore.cancel();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        D();
        return new RealmQuery<>(this, MemStore.table(clazz));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        D();
        return clazz.cast(MemStore.create(clazz, this, false, null));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        D();
        return clazz.cast(MemStore.create(clazz, this, true, primaryKeyValue));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        D();
        return (E) MemStore.copy(object, this, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        D();
        return (E) MemStore.copy(object, this, true);
    }

    public void deleteAll() {
        D();
        MemStore.deleteAll();
    }

    public void beginTransaction() {
        D();
        MemStore.begin();
    }

    public void commitTransaction() {
        D();
        MemStore.commit();
    }

    public void cancelTransaction() {
        D();
        MemStore.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (MemStore.inWrite()) {
                cancelTransaction();
            }
            throw e;
        }
        if (MemStore.inWrite()) {
            commitTransaction();
        }
    }

    /** Runs the transaction now, then posts the callback to this thread's Looper (or calls it if none). */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        // Unlike Realm, which runs the transaction on a background thread and returns a
        // RealmAsyncTask, this stub runs it on the calling thread before returning and returns
        // nothing.
        Runnable callback;
        try {
            executeTransaction(transaction);
            callback = onSuccess == null ? null : onSuccess::onSuccess;
        } catch (RuntimeException | Error e) {
            callback = onError == null ? null : () -> onError.onError(e);
        }
        Looper looper = Looper.myLooper();
        if (callback != null && looper != null) {
            new Handler(looper).post(callback);
        } else if (callback != null) {
            callback.run();
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
