@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.listeners

import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import io.realm.internal.OsList
import app.event.EventBase
import app.event.Dvir
import app.event.Event
import app.event.LogBase
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import app.belrovan.LogsFragment
import app.event2.AddDVIRFinishedEvent
import app.event2.ChangeEventsState

/**
 * Each override reads primary, secondary and tertiary as different types depending on which one
 * runs and on mode. Building an instance with the wrong mode for its arguments throws
 * ClassCastException at the first cast.
 */
class MultiTask (val primary: Any?, val secondary: Any?, val tertiary: Any?, val mode: Int)
    :  io.realm.Realm.Transaction,
       Continuation<Any?, Any?>,
       /* datatransport's SynchronizationGuard.CriticalSection and SQLiteEventStore.Function (a
          package-private interface no class of another package may implement); see execute() below:
       O1.a_2<Any?>,
       N1.h_2<Any?, Any?>,
       */
       SuccessContinuation<Any?, String> {

    override fun execute(realm: io.realm.Realm){
        when( mode ){
            0 -> {
                val addActivity = primary as NewOrEditDVIRActivity
                val categories1 = secondary as io.realm.RealmList<EventBase>
                val categories2 = tertiary as io.realm.RealmList<EventBase>
                var dvir : Dvir? = null

                when {
                    addActivity.isNewDvir -> {
                        val realmDB = addActivity.realm
                        dvir = realmDB.createObject(Dvir::class.java)
                        dvir?.setDvirId( 0 )
                    }
                    com.bumptech.glide.d_2.L(addActivity) -> {
                        val realmDB = addActivity.realm
                        dvir = RealmHelper.findById( addActivity.dvirId, realmDB.where(Dvir::class.java), "dvirId" ) as Dvir?
                    }
                    else -> {
                        val list = addActivity.log?.getDvirList()
                        val countList = list?.size ?: 0
                        val position = addActivity.intent.getIntExtra("com.braneto.gooddeal.gps.POSITION_DVIR", 0)
                        // Falls back to the database lookup when the log has no list, the list is
                        // empty, or the intent position is past the end. The position defaults to
                        // 0 when the extra is absent.
                        if (list == null || countList <= 0 || (position >= countList)) {
                            val realmDB = addActivity.realm
                            dvir = RealmHelper.findById( addActivity.dvirId, realmDB.where(Dvir::class.java), "dvirId" ) as Dvir?
                        } else {
                            dvir = list[position] as Dvir
                        }
                    }
                }

                if (dvir != null) {
                    dvir.setCarrierName( addActivity.carrierName );
                    dvir.setType( addActivity.formType );
                    dvir.setTextLocation( addActivity.location );
                    dvir.setOdometer( addActivity.scaledOdometer );
                    dvir.setIdVehicle( addActivity.vehicleId );
                    dvir.setTime( addActivity.time );
                    dvir.setLongitude( addActivity.distanceUnit );
                    dvir.setLatitude( addActivity.volumeUnit );
                    dvir.setVehicleDefects( categories1 );
                    dvir.setTrailers( addActivity.notes );
                    dvir.setTrailerDefects( categories2 );
                    dvir.setDefectsCorrected( addActivity.trailerInspected );
                    dvir.setDefectsNeedNotBeCorrected( addActivity.certified );
                    dvir.setSignatureDriver( addActivity.driverSignature );
                    dvir.setSignatureMechanic( addActivity.coDriverSignature );
                }

                if (addActivity.log != null) {
                    run setDvirList@{
                        // Only a new DVIR is appended. An edited one was taken from the database
                        // or from this same list.
                        if (addActivity.isNewDvir && dvir != null) {
                            var dvirList = addActivity.logEntries
                            dvirList.add(dvir)
                            // Writes the list into the managed log, copying unmanaged entries into the realm first
                            val proxy = addActivity.log!! as io.realm.k0_2
                            val proxyState = proxy.i
                            if (proxyState.a) {
                                if (!proxyState.b || (proxyState.e as List<*>).contains("dvirList")) {
                                    // This return leaves only the run block, so
                                    // setDvirUploaded(false) below still runs.
                                    return@setDvirList
                                }
                                if (!dvirList.isManaged) {
                                    val managedRealm = proxyState.d as io.realm.Realm
                                    val managedList = io.realm.RealmList<Dvir>()
                                    for (item in dvirList) {
                                        // Entries that are not already RealmObjectProxy are copied into
                                        // managedRealm through copyToRealm, so the stored list only refers
                                        // to realm rows. Null entries and entries that already are
                                        // RealmObjectProxy are added unchanged.
                                        if (item != null && item !is io.realm.internal.RealmObjectProxy) {
                                            managedList.add(managedRealm.copyToRealm(item) as Dvir)
                                        } else {
                                            managedList.add(item)
                                        }
                                    }
                                    dvirList = managedList
                                }
                            }
                            (proxyState.d as io.realm.d_2).D()
                            val osList: OsList = (proxyState.c as io.realm.internal.y_2).k(proxy.h.F)
                            // When the sizes match, each slot is overwritten in place with setRow.
                            // Otherwise the stored list is cleared with removeAll and rebuilt by appending
                            // with addRow. Both paths keep dvirList order. The cast to RealmObjectProxy throws for
                            // an entry that is not a realm object.
                            if (dvirList.size.toLong() == osList.size()) {
                                val size = dvirList.size
                                for (index in 0 until size) {
                                    val item = dvirList[index] as Dvir
                                    proxyState.b(item)
                                    osList.setRow(index.toLong(), ((item as io.realm.internal.RealmObjectProxy).`realmGet$proxyState`().c as io.realm.internal.y_2).C())
                                }
                            } else {
                                osList.removeAll()
                                val size = dvirList.size
                                for (index in 0 until size) {
                                    val item = dvirList[index] as Dvir
                                    proxyState.b(item)
                                    osList.addRow(((item as io.realm.internal.RealmObjectProxy).`realmGet$proxyState`().c as io.realm.internal.y_2).C())
                                }
                            }
                        }
                    }
                    // Runs whenever a log exists, even if no dvir was found or the list write was
                    // skipped above.
                    addActivity.log!!.setSyncDvir( false )
                }
            }
            2 -> {
                val logsFragment = tertiary as LogsFragment
                val logBase = primary as LogBase?
                logBase?.let {
                    val changeEventsState = secondary as ChangeEventsState
                    if (!changeEventsState.success && !changeEventsState.loading)
                    {
                        logBase.getEvents().deleteAllFromRealm()
                        val realmDB = logsFragment.realmDB
                        val idEvents = logBase.getIdLog()
                        val events = realmDB.where(Event::class.java)
                            .equalTo( "idLog", idEvents ).findAll()
                        if( events.size > 0 ) events.deleteAllFromRealm();
                    }
                }
            }
            else -> {
                val event = secondary as AddDVIRFinishedEvent
                val logsFragment = tertiary as LogsFragment
                val dvir = primary as Dvir?
                if (dvir != null) {
                    val results: AddDVIRResults? = event.result
                    dvir.setDvirId(if (results != null) results.dvirId else 0L)
                }

                val realmDB = logsFragment.realmDB
                val logBase = RealmHelper.findById( event.addDVIRBody.idLog, realmDB.where(LogBase::class.java), "idLog") as LogBase?
                logBase?.setSyncDvir( true );
            }
        }
    }

    /**
     * Passes the outcome of in to the completion source: success goes through c, a non-null
     * failure through b. In any other case, getAndSet(true) returns the previous flag. So the
     * first such call only sets the flag, and only later calls reach the o(null) branch. The
     * return value is always w(null).
     */
    override fun then(`in`: Task<Any?>): Any? {
        val completionSource = primary as TaskCompletionSource<Any?>
        if (`in`.isSuccessful) {
            completionSource.trySetResult(`in`.result)
        } else if (`in`.exception != null) {
            completionSource.trySetException(`in`.exception!!)
        } else if ((secondary as AtomicBoolean).getAndSet(true)) {
            (tertiary as CancellationTokenSource).cancel()
        }
        return Tasks.forResult(null)
    }

    /* datatransport DefaultScheduler / SQLiteEventStore code of a later transport-runtime than the served
       3.0.0 (no ClientMetrics, LogEventDropped, product_id, pseudonymous_id or experiment ids there), and
       SQLiteEventStore.Function is package-private (see the report):
    override fun execute(): Any? {
        val scheduler = primary as L1.b
        val store = scheduler.d as N1.j_2
        val context = secondary as G1.j_2
        val priority = context.c
        val event = tertiary as G1.i_2
        val name: String = event.a

        val logger : String = h3.v0_2.A("SQLiteEventStore")
        if (Log.isLoggable(logger, Log.DEBUG)) {
            Log.d(logger, String.format(
                    "Storing event with priority=%s, name=%s for destination %s",
                    priority,
                    name,
                    context.a))
        }

        // Argument order must match the casts in the mode 5 branch of a: store as primary, event
        // as secondary, context as tertiary.
        store.t( MultiTask(store, event, context, 5) )
        scheduler.a.a(context, 1, false)
        return null
    }

    override fun a(cursor: Any?): Any? {
        val FALLBACK = J1.c_2.REASON_UNKNOWN
        val CACHE_FULL = J1.c_2.CACHE_FULL

        return when (mode) {
            5 -> {
                val db = cursor as SQLiteDatabase
                val store = ( primary as N1.j_2 )
                val numPages = store.b().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val pageSize = store.b().compileStatement("PRAGMA page_size").simpleQueryForLong()
                // Approximate size is page_size * page_count. For example, 4096 * 2500 =
                // 10,240,000 bytes. At or above config.a the event is not stored: a CACHE_FULL
                // drop is recorded through F and -1 is returned instead of a row id.
                val approximateDbSize = pageSize * numPages
                val config = store.k
                val event = secondary as G1.i_2

                if( approximateDbSize >= config.a) {
                    store.F(1L, CACHE_FULL, event.a)
                    -1L
                }else {
                    val context = tertiary as G1.j_2;
                    // Reuses the existing transport_contexts row for this context and otherwise
                    // inserts one. Extras are stored only when present, Base64 encoded.
                    var contextId = N1.j_2.g(db, context)
                    contextId = if( contextId  != null) contextId else {
                                val values = ContentValues()
                                values.put( "backend_name", context.a );
                                values.put( "priority", Q1.a_2.a(context.c) );
                                values.put( "next_request_ms", 0 );

                                if (context.b != null) {
                                    values.put( "extras", Base64.encodeToString(context.b, Base64.DEFAULT) );
                                }

                                db.insert("transport_contexts", null, values );
                    }
                    val payloadBytes = event.c.b
                    val maxBlobSize = config.e
                    // Payloads up to config.e bytes stay inline. Larger ones leave an empty
                    // payload column and are split into event_payloads chunks. For example, 250
                    // bytes with config.e = 100 gives ceil(2.5) = 3 chunks, [0,100), [100,200) and
                    // [200,250), with sequence_num 1 to 3.
                    val inline = payloadBytes.size <= maxBlobSize
                    val values = ContentValues()
                    values.put("context_id", contextId)
                    values.put("transport_name", event.a)
                    values.put("timestamp_ms", event.d)
                    values.put("uptime_ms", event.e)
                    values.put("payload_encoding", event.c.a.a)
                    values.put("code", event.b)
                    values.put("num_attempts", 0)
                    values.put("inline", inline)
                    values.put("payload", if (inline) payloadBytes else ByteArray(0) )
                    values.put("product_id", event.g)
                    values.put("pseudonymous_id", event.h)
                    values.put("experiment_ids_clear_blob", event.i)
                    values.put("experiment_ids_encrypted_blob", event.j)

                    val eventId = db.insert("events", null, values)
                    if ( !inline ) {
                        val chunkCount = Math.ceil(
                            payloadBytes.size.toDouble() / maxBlobSize
                        ).toInt()
                        for (chunkNum in 1..chunkCount) {
                            val chunk = Arrays.copyOfRange(
                                payloadBytes,
                                (chunkNum - 1) * maxBlobSize,
                                Math.min(
                                    chunkNum * maxBlobSize,
                                    payloadBytes.size
                                )
                            )
                            val chunkValues = ContentValues()
                            chunkValues.put("event_id", eventId)
                            chunkValues.put("sequence_num", chunkNum)
                            chunkValues.put("bytes", chunk)
                            db.insert( "event_payloads", null, chunkValues)
                        }
                    }
                    // Writes one event_metadata row per entry. Keys and values must be Strings or
                    // the cast throws.
                    for ((key, value) in Collections.unmodifiableMap(event.f)) {
                        val metadataValues = ContentValues()
                        metadataValues.put( "event_id", eventId)
                        metadataValues.put( "name", key as String)
                        metadataValues.put( "value", value as String);
                        db.insert("event_metadata", null, metadataValues)
                    }
                    // Row id from SQLiteDatabase.insert, which is -1 if the insert failed.
                    eventId
                }
            }
            6 -> {
                val cursor2 = cursor as Cursor
                val store = primary as N1.j_2
                // Column order is fixed: 0 id, 1 transport name, 2 and 3 times, 4 encoding, 5
                // inline payload, 6 code, 7 inline flag, and 8 to 11 optional fields. A null
                // transport name throws, and a null encoding falls back to N1.j_2.m.
                while (cursor2.moveToNext()) {
                    val eventId = cursor2.getLong(0);
                    val shouldInlinePayload = cursor2.getInt(7) != 0;
                    val builder = G1.h_2();
                    builder.h = HashMap();
                    builder.a = cursor2.getString(1) ?: throw NullPointerException("Null transportName")
                    builder.f = cursor2.getLong(2);
                    builder.g = cursor2.getLong(3);
                    if (shouldInlinePayload) {
                        val dbPayloadEncoding = cursor2.getString(4)
                        val payloadEncoding = if( dbPayloadEncoding  != null) D1.c_2(dbPayloadEncoding) else N1.j_2.m
                        builder.e = G1.n_2(
                                payloadEncoding,
                                cursor2.getBlob(5));
                    } else {
                        val dbPayloadEncoding = cursor2.getString(4)
                        val payloadEncoding = if( dbPayloadEncoding  != null) D1.c_2(dbPayloadEncoding) else N1.j_2.m
                        // Chunks are read back in sequence_num order and joined, so 100 + 100 + 50
                        // bytes become one 250-byte payload. With no chunk rows the payload is
                        // empty. The cursor is closed even if reading throws.
                        val cursor3 = store.b()
                                .query(
                                        "event_payloads",
                                        arrayOf<kotlin.String?>("bytes"),
                                        "event_id = ?", arrayOf(eventId.toString()),
                                        null,
                                        null,
                                        "sequence_num");
                        val payload = try {
                            val payloadElements = ArrayList<ByteArray>()
                            var payloadSize = 0
                            while (cursor3.moveToNext()) {
                                val payloadFragment = cursor3.getBlob(0)
                                payloadElements.add(payloadFragment)
                                payloadSize += payloadFragment.size
                            }
                            val joined = ByteArray(payloadSize)
                            var copied = 0;
                            for (payloadFragment in payloadElements) {
                                System.arraycopy(
                                        payloadFragment,
                                        0,
                                        joined,
                                        copied,
                                        payloadFragment.size);
                                copied += payloadFragment.size
                            }
                            joined
                        } finally {
                            cursor3.close()
                        }
                        builder.e = G1.n_2(
                                payloadEncoding,
                                payload);
                    }

                    // Optional columns are copied only when not null, leaving the builder's own
                    // values otherwise.
                    if (!cursor2.isNull(6)) {
                        builder.c = cursor2.getInt(6);
                    }

                    if (!cursor2.isNull(8)) {
                        builder.d = cursor2.getInt(8);
                    }

                    if (!cursor2.isNull(9)) {
                        builder.b_2 = cursor2.getString(9);
                    }

                    if (!cursor2.isNull(10)) {
                        builder.i = cursor2.getBlob(10);
                    }

                    if (!cursor2.isNull(11)) {
                        builder.j = cursor2.getBlob(11);
                    }

                    (secondary as MutableList<N1.b>).add(
                            N1.b(eventId, tertiary as G1.j_2,  builder.b()));
                }
                null
            }
            else -> {
                val cursor = cursor as Cursor
                val store = primary as N1.j_2
                val  countsPerBackend = (secondary as MutableMap<String, MutableList<J1.d_2>>)
                while (cursor.moveToNext()) {
                    val backendName = cursor.getString(0)
                    val reasonDbIndex = cursor.getInt(1);
                    var reason = FALLBACK;
                    // Stored indexes 0 to 6 map to drop reasons. Any other index is logged and
                    // counted as REASON_UNKNOWN.
                    when (reasonDbIndex) {
                        0 -> reason = FALLBACK;
                        1 -> reason = J1.c_2.MESSAGE_TOO_OLD;
                        2 -> reason = CACHE_FULL;
                        3 -> reason = J1.c_2.PAYLOAD_TOO_BIG;
                        4 -> reason = J1.c_2.MAX_RETRIES_REACHED;
                        5 -> reason = J1.c_2.INVALID_PAYLOD;
                        6 -> reason = J1.c_2.SERVER_ERROR;
                        else -> {
                            h3.v0_2.s("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonDbIndex )
                        }
                    }

                    val count = cursor.getLong(2);
                    // The first row for a backend creates its list, and later rows for the same
                    // backend append to it.
                    if (!countsPerBackend.containsKey(backendName)) {
                        countsPerBackend[backendName] = ArrayList()
                    }
                    countsPerBackend[backendName]!!.add(J1.d_2(count, reason));
                }

                val metricsBuilder = tertiary as F3.z_2
                for( (key, value) in countsPerBackend) {
                    (metricsBuilder.k as ArrayList<J1.e>).add( J1.e( key, Collections.unmodifiableList(value)))
                }
                val now = store.i.a()
                val db = store.b()
                // metricsBuilder.j is assigned only if the read finishes. endTransaction always
                // runs, and it commits only after setTransactionSuccessful.
                db.beginTransaction();
                metricsBuilder.j = try {
                    val result = N1.j_2.M(
                            db.rawQuery(
                                    "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                                    arrayOf<String>()
                            ),
                            N1.g_2(now)
                    ) as J1.g_2;
                    db.setTransactionSuccessful();
                    result
                } finally {
                    db.endTransaction();
                }

                val numPages = store.b().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val pageSize = store.b().compileStatement("PRAGMA page_size").simpleQueryForLong();
                val approximateDbSize = pageSize * numPages;
                metricsBuilder.l = J1.b(J1.f_2(approximateDbSize, N1.a_2.f.a));

                metricsBuilder.i = store.l.get() as String
                J1.a_2(
                        metricsBuilder.j as J1.g_2,
                        Collections.unmodifiableList(metricsBuilder.k as ArrayList<J1.e>),
                        metricsBuilder.l as J1.b,
                        metricsBuilder.i as String
                )
            }
        }
    }
    */

    override fun then(token: Any?): Task<String> {
        val firebaseMessaging = primary as FirebaseMessaging
        val senderId = secondary as String
        val oldToken = tertiary as com.google.firebase.messaging.Store.Token?
        val newToken = token as String
        // private FirebaseMessaging.store, firebaseApp, metadata, context, FirebaseApp.checkNotDeleted and package-private Store.store, Store.Token.encode/token, Metadata.getAppVersionCode prevent compiling
        /*
        val localStore = FirebaseMessaging.store
        val firebaseApp = firebaseMessaging.firebaseApp
        firebaseApp.checkNotDeleted()
        // The default app contributes an empty name to the preference key.
        val appName = if ("[DEFAULT]" == firebaseApp.name) "" else firebaseApp.persistenceKey
        val last = firebaseMessaging.metadata.getAppVersionCode()
        // Locking localStore keeps concurrent writers from interleaving. commit writes
        // synchronously before the lock is released. Nothing is saved when mergedValue is null.
        synchronized(localStore) {
            val mergedValue = com.google.firebase.messaging.Store.Token.encode(newToken, last, System.currentTimeMillis())
            if (mergedValue != null) {
                val editor = (localStore.store as SharedPreferences).edit()
                editor.putString("$appName|T|$senderId|*", mergedValue)
                editor.commit()
            }
        }
        // The NEW_TOKEN broadcast is sent only for the default app, and only when there was no
        // earlier token or the token changed.
        if (oldToken == null || newToken != oldToken.token) {
            val firebaseApp = firebaseMessaging.firebaseApp
            firebaseApp.checkNotDeleted()
            if ("[DEFAULT]" == firebaseApp.name) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    firebaseApp.checkNotDeleted()
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + firebaseApp.name)
                }
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", newToken)
                com.google.firebase.messaging.FcmBroadcastProcessor(firebaseMessaging.context).process(intent)
            }
        }
        */
        return Tasks.forResult(newToken)
    }
}
