@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.registration.net

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewGroup

import app.currentdata.ApiEventHandler
import app.currentdata.ApiClient
import api.VehicleResultsTransaction

import com.google.android.gms.common.api.Api.ClientKey

import com.google.android.datatransport.runtime.backends.CreationContextFactory
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry

import com.bumptech.glide.load.engine.bitmap_recycle.GroupedLinkedMap
import com.bumptech.glide.load.engine.bitmap_recycle.Poolable

import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditAccountBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.braneto.gooddealgps.network.retrofit.request.body.ReleaseVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SelectVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetAdverseDrivingExceptionBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetShortHaulExceptionBody
import com.braneto.gooddealgps.network.retrofit.results.AcceptUnAssignEventsResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.LoginResults
import com.braneto.gooddealgps.network.retrofit.results.ReleaseVehicleResults
import com.braneto.gooddealgps.network.retrofit.results.SelectVehicleResults
import com.bumptech.glide.load.data.DataFetcher
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.google.firebase.FirebaseApp
import app.logs.EventLogUtils

import db.DatabaseTransaction

import com.bumptech.glide.load.engine.cache.DiskCacheWriteLocker.WriteLock
import com.bumptech.glide.load.engine.cache.DiskCacheWriteLocker.WriteLockPool

import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import java.security.MessageDigest

import com.bumptech.glide.load.engine.SourceGenerator

import com.google.firebase.installations.local.PersistedInstallation.RegistrationStatus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.PendingPost

import app.event2.AcceptUnAssignEventsFinishedEvent
import app.event2.FlaggedResultEvent
import app.event2.PagedErrorEvent
import app.event2.SetDrivingConditionsEvent
import app.event2.EditAccountEvent
import app.event2.EditLogsSettingsFinishedEvent
import app.event2.LoginFinishedEvent
import app.event2.FlagEvent
import app.event2.ReleaseVehicleFinishedEvent
import app.event2.ErrorWithFlagEvent
import app.event2.SelectVehicleFinishedEvent
import app.event2.FlaggedErrorEvent


import androidx.core.provider.FontsContractCompat.FontRequestCallback as FontCallback

import androidx.core.provider.FontRequestWorker.TypefaceResult

import androidx.core.graphics.Insets


// Not compiled: Material 1.4+ BottomSheetBehavior insets callback (see onApplyWindowInsets).
/*
import insets.BottomSheetInsetsCallback
*/

import io.realm.Realm
import io.realm.RealmQuery

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.Objects

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.bumptech.glide.load.Key

import com.google.android.material.internal.ViewUtils.RelativePadding
import com.google.android.material.internal.ViewUtils

import com.bumptech.glide.load.model.ModelLoader.LoadData


import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import androidx.core.util.Pools.Pool

import com.bumptech.glide.util.pool.FactoryPools

import app.driver.DriverSettingsStore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

import com.google.android.gms.cloudmessaging.zzd as MessengerCompat
import com.google.android.gms.cloudmessaging.Rpc

import com.google.android.material.snackbar.SnackbarManager
import com.google.android.material.snackbar.SnackbarManager.Callback as SnackbarCallback
import com.google.android.material.snackbar.SnackbarManager.SnackbarRecord

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task

import com.google.android.gms.common.api.Api.AbstractClientBuilder as TelemetryClientBuilder

import app.dialogs2.TimeZoneUtils

import com.bumptech.glide.util.LruCache
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.util.Util
import com.google.firebase.installations.local.PersistedInstallationEntry as InstallationEntry
import javax.inject.Provider

import app.event.LogBase
import app.event.Vehicle

/** Glide's GroupedLinkedMap entry, as used by the group map kind. */
private typealias LinkedEntry = GroupedLinkedMap.LinkedEntry<Any?, Any?>

// Behaviour depends on [kind]; [first] and [second] hold the state used by that kind.
class PersistedInstallationClient : Callback<Any?>, OnApplyWindowInsetsListener, Flow<Any?>,
    DataFetcher.DataCallback<Any?>, Continuation<Any?, Any?> {

    companion object {
        @JvmField
        var instance: PersistedInstallationClient? = null

        /**
         * Kind 19 falls into the else branch of the Int constructor, so the shared instance holds
         * a lock object in first and a main-looper Handler in second.
         */
        @JvmStatic
        fun getInstance(): PersistedInstallationClient {
            if (instance == null) {
                instance = PersistedInstallationClient(19)
            }

            return instance!!
        }

    }

    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(builder: TelemetryClientBuilder<*, *>, clientKey: ClientKey<*>) {
        kind = 29
        second = "ClientTelemetry.API"
        first = builder
    }

    /**
     * Exactly one of first (Messenger) or second (MessengerCompat) ends up non-null. Any other
     * descriptor, including null, is logged and rejected with RemoteException.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        kind = 22
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            first = Messenger(binder)
            second = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: " + interfaceDescriptor.toString())
                throw RemoteException()
            }
            second = MessengerCompat(binder)
            first = null
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 20 holds two maps. Kind 24 holds the grouped linked map, with its sentinel head and
        // key-to-entry map. Kind 26 holds the per-key write locks and their pool. Kind 28 holds a
        // safe-key cache of size 1000 and a thread-safe pool of 10 digest containers. Any other
        // kind holds a lock object and a main-looper Handler whose callback receives this
        // instance.
        when (kind) {
            20 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }
            24 -> {
                // The keyless entry is the sentinel head. The loops in toString and removeLast
                // stop when they come back around to it.
                // package-private GroupedLinkedMap.LinkedEntry constructor prevents compiling
                /*
                first = LinkedEntry(null)
                */
                second = HashMap<Any?, Any?>()
            }
            26 -> {
                first = HashMap<Any?, Any?>()
                // package-private DiskCacheWriteLocker.WriteLockPool constructor prevents compiling
                /*
                second = WriteLockPool()
                */
            }
            28 -> {
                first = LruCache<Any?, Any?>(1000L)
                // package-private SafeKeyGenerator.PoolableDigestContainer constructor prevents compiling
                /*
                second = FactoryPools.threadSafe(10) { SafeKeyGenerator.PoolableDigestContainer(MessageDigest.getInstance("SHA-256")) }
                */
            }
            else -> {
                first = Any()
                // package-private SnackbarManager.getInstance and handleTimeout prevent compiling
                /*
                second = Handler(Looper.getMainLooper()) { message -> message.what == 0 && SnackbarManager.getInstance().handleTimeout(message.obj as SnackbarRecord).let { true } }
                */
            }
        }
    }

    constructor(app: FirebaseApp) {
        kind = 0
        second = app
    }

    /**
     * Kind 27 keeps the disk cache directory name in second. Any other kind leaves second null,
     * which getBackendFactory reads as "backends not loaded yet".
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            27 -> {
                first = context
                second = "image_manager_disk_cache"
            }
            else -> {
                second = null
                first = context
            }
        }
    }

    constructor(generator: SourceGenerator, loadData: LoadData<*>) {
        kind = 21
        second = generator
        first = loadData
    }

    /**
     * colors and offsets are parallel lists, sized by colors. A shorter offsets list throws
     * IndexOutOfBoundsException, and extra offsets are ignored. Elements must be Int and Float
     * respectively.
     */
    constructor(colors: ArrayList<*>, offsets: ArrayList<*>) {
        kind = 1
        val size = colors.size
        first = IntArray(size)
        second = FloatArray(size)
        for (index in 0 until size) {
            (first as IntArray)[index] = colors[index] as Int
            (second as FloatArray)[index] = offsets[index] as Float
        }
    }

    /**
     * Two colors sit at offsets 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 1
        first = intArrayOf(startColor, endColor)
        second = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * The center color sits at offset 0.5, halfway between the ends.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 1
        first = intArrayOf(startColor, centerColor, endColor)
        second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * Each digest byte becomes two hex chars, high nibble first. For byte 0xA7 (toInt gives -89),
     * masking with 0xff gives 167, shifted right by 4 gives 10, and the low nibble is 7, so
     * HEX_CHARS[10] and HEX_CHARS[7] are written. Without the mask the sign-extended value would
     * give an index far out of range.
     */
    fun calculateHexStringDigest(key: Key): String {
        // package-private SafeKeyGenerator.PoolableDigestContainer.messageDigest and private Util.SHA_256_CHARS/HEX_CHAR_ARRAY prevent compiling
        /*
        val pool = second as Pool<Any>
        val container = pool.acquire() as SafeKeyGenerator.PoolableDigestContainer
        val hex: String
        try {
            key.updateDiskCacheKey(container.messageDigest)
            val bytes = container.messageDigest.digest()
            val chars = Util.SHA_256_CHARS
            // SHA_256_CHARS is one buffer shared by every caller. The lock keeps concurrent
            // digests from interleaving, and the String is built inside it so its text is taken
            // before another caller can overwrite the buffer. The buffer must hold exactly two
            // chars per digest byte, because the whole buffer becomes the key.
            synchronized(chars) {
                for (index in bytes.indices) {
                    val value = bytes[index].toInt()
                    val offset = index * 2
                    val hexChars = Util.HEX_CHAR_ARRAY
                    chars[offset] = hexChars[(value and 0xff) ushr 4]
                    chars[offset + 1] = hexChars[value and 0xf]
                }
                hex = String(chars)
            }
        } finally {
            // The pooled container goes back to the pool even when updateDiskCacheKey or digest
            // throws.
            pool.release(container)
        }
        return hex
        */
        throw UnsupportedOperationException("PoolableDigestContainer.messageDigest is package-private")
    }

    fun cancelSnackbar(record: SnackbarRecord, event: Int): Boolean {
        throw NullPointerException()
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Every value from the upstream flow in first passes through the FlowTransform in second
        // before reaching the downstream collector.
        val transform = second as suspend (Any?) -> Any?
        (first as Flow<Any?>).collect { value -> collector.emit(transform(value)) }
    }

    override fun onLoadFailed(e: Exception) {
        val generator = second as SourceGenerator
        val loadData = first as LoadData<*>
        // private SourceGenerator.loadData, cb and originalKey prevent compiling
        /*
        val current = generator.loadData
        // The identity check drops callbacks from a load the generator has since replaced. Only
        // its current LoadData may report a failure.
        if (current != null && current === loadData) {
            val fetcher = loadData.fetcher
            generator.cb.onDataFetcherFailed(generator.originalKey, e, fetcher, fetcher.dataSource)
        }
        */
    }

    /**
     * When the first reply bundle contains "google.messenger", the request in second is sent again
     * through rpc and that new task is returned. Otherwise the original task is returned
     * unchanged, including when it failed.
     */
    override fun then(task: Task<Any?>): Any? {
        val rpc = first as Rpc
        var result: Any? = task
        if (task.isSuccessful) {
            val bundle = task.result as Bundle?
            if (bundle != null && bundle.containsKey("google.messenger")) {
                // private Rpc.zze, Rpc.zzc and Rpc.zza prevent compiling
                /*
                result = rpc.zze(second as Bundle).onSuccessTask(Rpc.zzc, SuccessContinuation<Bundle, Any?> { Rpc.zza(it) })
                */
            }
        }
        return result
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Not compiled: BottomSheetBehavior's insets callback and its inset/padding/margin members are Material 1.4+; the build uses 1.2.1.
        /*
        val padding = second as RelativePadding
        val start = padding.start
        val callback = first as BottomSheetInsetsCallback
        val impl = insets.mImpl
        // 7 = system bars, 32 = mandatory system gestures
        val systemBars = impl.getInsets(7)
        val gestureInsets = impl.getInsets(32)
        val top = systemBars.top
        val behavior = callback.behavior
        behavior.insetTop = top
        val isRtl = ViewUtils.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        val paddingBottomInsets = behavior.paddingBottomSystemWindowInsets
        if (paddingBottomInsets) {
            val insetBottom = insets.systemWindowInsetBottom
            behavior.insetBottom = insetBottom
            // The bottom padding is the inset plus the saved base padding, not the view's current
            // padding. Repeated inset dispatches therefore do not keep adding to it.
            paddingBottom = insetBottom + padding.bottom
        }
        val end = padding.end
        val left = systemBars.left
        if (behavior.paddingLeftSystemWindowInsets) {
            // The side padding also starts from the saved values. In LTR, left uses start and
            // right uses end, and RTL swaps them. For example, with start 16, end 8 and a left
            // inset of 24, left padding is 40 in LTR and 32 in RTL.
            paddingLeft = (if (isRtl) end else start) + left
        }
        val right = systemBars.right
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (if (!isRtl) end else start) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        if (behavior.marginLeftSystemWindowInsets && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            changed = true
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            changed = true
        }
        if (behavior.marginTopSystemWindowInsets && layoutParams.topMargin != systemBars.top) {
            layoutParams.topMargin = systemBars.top
            changed = true
        }
        // The layoutParams are reassigned only when a margin actually changed, so an unchanged
        // dispatch does not ask for a new layout.
        if (changed) {
            view.layoutParams = layoutParams
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestureInsets = callback.handleGestureInsets
        if (handleGestureInsets) {
            behavior.gestureInsetBottom = gestureInsets.bottom
        }
        // behavior.N() runs only when insetBottom or gestureInsetBottom may have been updated
        // above.
        if (paddingBottomInsets || handleGestureInsets) {
            behavior.N()
        }
        */
        return insets
    }

    override fun onDataReady(data: Any?) {
        val generator = second as SourceGenerator
        val loadData = first as LoadData<*>
        // private SourceGenerator.loadData, helper, dataToCache, cb, originalKey and DecodeHelper.diskCacheStrategy prevent compiling
        /*
        val current = generator.loadData
        // Non-null data that the disk cache strategy accepts is kept in dataToCache and the job is
        // rescheduled, so the data is written to the cache first. Null or uncacheable data goes
        // straight to the callback with the source key.
        if (current != null && current === loadData) {
            val diskCacheStrategy = generator.helper.diskCacheStrategy
            if (data != null && diskCacheStrategy.isDataCacheable(loadData.fetcher.dataSource)) {
                generator.dataToCache = data
                generator.cb.reschedule()
            } else {
                val fetcher = loadData.fetcher
                generator.cb.onDataFetcherReady(loadData.sourceKey, data, fetcher, fetcher.dataSource,
                    generator.originalKey)
            }
        }
        */
    }

    /**
     * A new MetadataBackendRegistry is built on every call from the provided context and factory.
     */
    fun get(): Any {
        val context = (first as Provider<*>).get() as Context
        val factory = (second as Provider<*>).get()
        // package-private MetadataBackendRegistry constructor prevents compiling
        /*
        return MetadataBackendRegistry(context, factory as CreationContextFactory)
        */
        throw UnsupportedOperationException("the MetadataBackendRegistry constructor is package-private")
    }

    /**
     * first is the queue head and second is the tail. An empty queue has both null, and a
     * non-empty queue has both set. A tail without a head cannot happen, so a head without a tail
     * is reported as corrupt.
     */
    @Synchronized
    fun append(entry: PendingPost?) {
        val tail = second as PendingPost?
        if (tail != null) {
            // package-private PendingPost.next prevents compiling
            /*
            tail.next = entry
            */
            second = entry
        } else {
            if (first as PendingPost? != null) {
                throw IllegalStateException("Head present, but no tail")
            }
            second = entry
            first = entry
        }

        (this as Object).notifyAll()
    }

    /**
     * The backend map is built on first use and cached in second. That includes an empty map when
     * metadata cannot be read, so a failed lookup is not retried on later calls.
     */
    fun getBackendFactory(name: String?): CctBackendFactory? {
        if (second as Map<*, *>? == null) {
            val context = first as Context
            var metadata: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    metadata = null
                } else {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128)
                    if (serviceInfo != null) {
                        metadata = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        metadata = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metadata = null
            }
            val backends: Map<String, String>
            if (metadata == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backends = Collections.emptyMap()
            } else {
                val discovered = HashMap<String, String>()
                for (key in metadata.keySet()) {
                    val value = metadata.get(key)
                    // Only String values under keys starting with "backend:" count. The value is a
                    // comma list of backend names. For example, key "backend:a.B" with value "cct,
                    // x" maps both "cct" and "x" to class "a.B", and blank parts are skipped.
                    // substring(8) removes the eight characters of "backend:".
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val backendName = part.trim()
                            if (backendName.isNotEmpty()) {
                                // If two keys list the same name, the key met later in iteration
                                // keeps it.
                                discovered[backendName] = key.substring(8)
                            }
                        }
                    }
                }
                backends = discovered
            }
            second = backends
        }
        // A null name, or one not in the map, returns null without any reflection.
        val className = (second as Map<*, *>)[name] as String? ?: return null
        try {
            // A class that is not a CctBackendFactory makes asSubclass throw ClassCastException,
            // which none of the handlers below catch. The other reflection failures are logged and
            // give null.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    /**
     * Looking a key up moves its group just after the head, so the groups nearest the tail are the
     * least recently requested. An unknown key still gets an empty group. A key already present
     * has the passed-in key offered back to its pool, because the stored key is reused.
     */
    fun get(key: Poolable): Any? {
        // package-private GroupedLinkedMap.LinkedEntry constructor, prev, next and its private values prevent compiling
        /*
        val entries = second as HashMap<Any?, LinkedEntry>
        var entry = entries[key]
        if (entry == null) {
            entry = LinkedEntry(key)
            entries[key] = entry
        } else {
            key.offer()
        }
        // Unlink the entry and move it right after the head
        val prev = entry.prev
        prev.next = entry.next
        entry.next.prev = prev
        val head = first as LinkedEntry
        entry.prev = head
        entry.next = head.next
        entry.next.prev = entry
        entry.prev.next = entry
        val values = entry.values
        val size = values?.size ?: 0
        // Values come out last-in-first-out within a group. With no values left, the result is
        // null, but the group stays linked.
        return if (size > 0) {
            values!!.removeAt(size - 1)
        } else {
            null
        }
        */
        throw UnsupportedOperationException("GroupedLinkedMap.LinkedEntry is package-private")
    }

    /**
     * The path is built once and cached in first. The second check under the lock stops two
     * threads from both building it. The file is named
     * "PersistedInstallation.<persistenceKey>.json" in the app's files directory.
     */
    val persistedInstallationFile: File
        get() {
            if (first as File? == null) {
                synchronized(this) {
                    if (first as File? == null) {
                        val app = second as FirebaseApp
                        // private FirebaseApp.checkNotDeleted prevents compiling; the public getApplicationContext() below runs the same check
                        /*
                        app.checkNotDeleted()
                        */
                        val filesDir = app.applicationContext.filesDir
                        val fileName = "PersistedInstallation." + (second as FirebaseApp).persistenceKey + ".json"
                        first = File(filesDir, fileName)
                    }
                }
            }

            return first as File
        }

    /**
     * The lock is held only for the cache read and the write. The digest is computed outside it,
     * so two threads may hash the same key at once. Both produce the same string, so the later put
     * only overwrites an equal value.
     */
    fun getSafeKey(key: Key): String {
        val cache = first as LruCache<Any?, Any?>
        var safeKey: String?
        synchronized(cache) {
            safeKey = cache.get(key) as String?
        }
        if (safeKey == null) {
            safeKey = calculateHexStringDigest(key)
        }
        synchronized(cache) {
            cache.put(key, safeKey)
            return safeKey!!
        }
    }

    /**
     * The JSON goes to a temp file in the same directory, which is then renamed over the target. A
     * reader therefore sees either the old file or the complete new one. JSON and IO failures are
     * swallowed, so the caller gets no signal that nothing was written.
     */
    fun writePersistedInstallation(entry: InstallationEntry) {
        try {
            val obj = JSONObject()
            obj.put("Fid", entry.firebaseInstallationId)
            // The status is stored as an ordinal. readPersistedInstallation turns it back through
            // EnumOrdinals.valuesOf(5), so the two must agree.
            obj.put("Status", entry.registrationStatus.ordinal)
            obj.put("AuthToken", entry.authToken)
            obj.put("RefreshToken", entry.refreshToken)
            obj.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs)
            obj.put("ExpiresInSecs", entry.expiresInSecs)
            obj.put("FisError", entry.fisError)

            val app = second as FirebaseApp
            // private FirebaseApp.checkNotDeleted prevents compiling; the public getApplicationContext() below runs the same check
            /*
            app.checkNotDeleted()
            */
            val file = File.createTempFile(
                "PersistedInstallation",
                "tmp",
                app.applicationContext.filesDir
            )
            val fos = FileOutputStream(file)
            fos.use { fos.write(obj.toString().toByteArray(charset("UTF-8"))) }
            if (!file.renameTo(persistedInstallationFile)) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
        } catch (e2: IOException) {
        }
    }

    fun isCurrentSnackbar(callback: SnackbarCallback): Boolean {
        return false
    }

    /**
     * Transport failures are reported with status code -1, which no HTTP response has. Kinds 2 to
     * 9 use a string resource as the message, while 10 and the default use an empty one. Every
     * kind other than 2 to 10 is treated as a vehicle release.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        when (kind) {
            2 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(EditAccountEvent(first as EditAccountBody, results))
            }
            3 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(EditLogsSettingsFinishedEvent(first as EditLogsSettingBody, results))
            }
            4 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(LoginFinishedEvent(null, results))
            }
            5 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(
                    FlaggedErrorEvent(results, (first as SetShortHaulExceptionBody).isUseShortHaulException))
            }
            6 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(FlaggedResultEvent(results,
                    (first as SetAdverseDrivingExceptionBody).isUseAdverseDrivingException))
            }
            7 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                // Posted sticky, so a subscriber that registers after the call ends still receives
                // the result.
                EventBus.getDefault().postSticky(ErrorWithFlagEvent(results, (first as FlagEvent).flag))
            }
            8 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                EventBus.getDefault().post(AcceptUnAssignEventsFinishedEvent(first as AcceptUnAssignEventsBody, null, results))
            }
            9 -> {
                val results = BaseResults(false, -1, (second as ApiEventHandler).application.getString(2131886479))
                val request = first as SetDrivingConditionsEvent
                EventBus.getDefault().post(PagedErrorEvent(results, request.body.drivingCategory, request.conditionType))
            }
            10 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(SelectVehicleFinishedEvent(null, results))
            }
            else -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(ReleaseVehicleFinishedEvent(null, results))
            }
        }
    }

    // Converts the error body of a failed response; its status code is the response's.
    private fun readErrorResults(response: Response<Any?>): BaseResults? {
        val retrofit = ApiClient.retrofitBuilder.build()
        val converter: Converter<ResponseBody, BaseResults> =
            retrofit.responseBodyConverter(BaseResults::class.java, arrayOf<Annotation>())
        var errorResults: BaseResults?
        try {
            errorResults = converter.convert(response.errorBody()!!)
        } catch (e: IOException) {
            errorResults = BaseResults(false, 0, e.message)
            errorResults.statusCode = 500
        }
        errorResults?.statusCode = response.code()
        return errorResults
    }

    /**
     * For kinds 2 to 9, first holds the request body and second the ApiEventHandler. Kind 10 and the
     * default swap them, with first holding the ApiEventHandler and second the body.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        when (kind) {
            2 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val body = first as EditAccountBody
                if (response.isSuccessful) {
                    EventBus.getDefault().post(EditAccountEvent(body, results))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(EditAccountEvent(body, errorResults))
                }
            }
            3 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val body = first as EditLogsSettingBody
                if (response.isSuccessful) {
                    EventBus.getDefault().post(EditLogsSettingsFinishedEvent(body, results))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(EditLogsSettingsFinishedEvent(body, errorResults))
                }
            }
            4 -> {
                val results = response.body() as LoginResults?
                results?.statusCode = response.code()
                // A login counts as successful only with a 2xx code and a parsed body.
                if (response.isSuccessful && results != null) {
                    val coDriver = (first as LoginBody).coDriver
                    val service = second as ApiEventHandler
                    // The coDriver flag picks the "driver_" or "co_driver_" key prefix. Carrier
                    // fields, the app date version and the un-synced flag are written only for the
                    // main driver. apply() writes to disk asynchronously.
                    if (!coDriver) {
                        val context = service.application
                        val editor = context.getSharedPreferences("default_app_prefs", 0).edit()
                        editor.putString("driver_token", results.token)
                        editor.putString("driver_user_id", results.userId)
                        editor.putLong("driver_start_cycle_time", results.startCycleTime)
                        editor.putString("eld_authentication", results.eldAuthenticationValue)
                        editor.putBoolean("driver_edit_logs_allowed", results.editLogsAllowed)
                        editor.putBoolean("driver_send_logs_allowed", results.sendLogsAllowed)
                        editor.putInt("driver_number_of_logs", results.numberOfLogs)
                        editor.putBoolean("driver_eld_compliant", results.eldCompliant)
                        editor.putString("driver_name", results.account.name)
                        editor.putString("driver_last_name", results.account.lastName)
                        editor.putString("driver_email", results.account.email)
                        editor.putString("driver_id", results.account.driverId)
                        editor.putString("driver_mobile_phone", results.account.mobilePhone)
                        editor.putString("driver_license_number", results.account.licenseNumber)
                        editor.putString("driver_license_state", results.account.licenseState)
                        editor.putString("driver_license_country", results.account.licenseCountry)
                        editor.putString("driver_exempt_driver_configuration",
                            results.account.exemptDriverConfiguration)
                        editor.putInt("carrier_us_dot_number", results.carrier.usDotNumber)
                        editor.putString("carrier_name", results.carrier.carrierName)
                        editor.putString("carrier_street", results.carrier.street)
                        editor.putString("carrier_city", results.carrier.city)
                        editor.putString("carrier_state", results.carrier.state)
                        editor.putString("carrier_zip_code", results.carrier.zipCode)
                        editor.putString("mob_app_date_version", results.mobAppDateVersion)
                        editor.putBoolean("un_sync_account_changes", false)
                        editor.apply()
                        val logSettings = results.logSettings
                        EventLogUtils.saveDriverLogSettings(service.application, logSettings)
                    } else {
                        val context = service.application
                        val editor = context.getSharedPreferences("default_app_prefs", 0).edit()
                        editor.putString("co_driver_token", results.token)
                        editor.putString("co_driver_user_id", results.userId)
                        editor.putLong("co_driver_start_cycle_time", results.startCycleTime)
                        editor.putBoolean("co_driver_edit_logs_allowed", results.editLogsAllowed)
                        editor.putBoolean("co_driver_send_logs_allowed", results.sendLogsAllowed)
                        editor.putInt("co_driver_number_of_logs", results.numberOfLogs)
                        editor.putBoolean("co_driver_eld_compliant", results.eldCompliant)
                        editor.putString("co_driver_name", results.account.name)
                        editor.putString("co_driver_last_name", results.account.lastName)
                        editor.putString("co_driver_email", results.account.email)
                        editor.putString("co_driver_id", results.account.driverId)
                        editor.putString("co_driver_mobile_phone", results.account.mobilePhone)
                        editor.putString("co_driver_license_number", results.account.licenseNumber)
                        editor.putString("co_driver_license_state", results.account.licenseState)
                        editor.putString("co_driver_license_country", results.account.licenseCountry)
                        editor.putString("co_driver_exempt_driver_configuration",
                            results.account.exemptDriverConfiguration)
                        editor.apply()
                        val logSettings = results.logSettings
                        EventLogUtils.saveCoDriverLogSettings(service.application, logSettings)
                    }
                    EventBus.getDefault().post(LoginFinishedEvent(results, null))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(LoginFinishedEvent(null, errorResults))
                }
            }
            5 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val body = first as SetShortHaulExceptionBody
                if (response.isSuccessful) {
                    EventBus.getDefault().post(FlaggedErrorEvent(results, body.isUseShortHaulException))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(FlaggedErrorEvent(errorResults, body.isUseShortHaulException))
                }
            }
            6 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val body = first as SetAdverseDrivingExceptionBody
                if (response.isSuccessful) {
                    EventBus.getDefault().post(FlaggedResultEvent(results, body.isUseAdverseDrivingException))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(
                        FlaggedResultEvent(errorResults, body.isUseAdverseDrivingException))
                }
            }
            7 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val request = first as FlagEvent
                if (response.isSuccessful) {
                    EventBus.getDefault().postSticky(ErrorWithFlagEvent(results, request.flag))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().postSticky(ErrorWithFlagEvent(errorResults, request.flag))
                }
            }
            8 -> {
                val results = response.body() as AcceptUnAssignEventsResults?
                results?.statusCode = response.code()
                val body = first as AcceptUnAssignEventsBody
                if (response.isSuccessful) {
                    EventBus.getDefault().post(AcceptUnAssignEventsFinishedEvent(body, results, null))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(AcceptUnAssignEventsFinishedEvent(body, null, errorResults))
                }
            }
            9 -> {
                val results = response.body() as BaseResults?
                results?.statusCode = response.code()
                val request = first as SetDrivingConditionsEvent
                if (response.isSuccessful) {
                    EventBus.getDefault().post(PagedErrorEvent(results, request.body.drivingCategory, request.conditionType))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(
                        PagedErrorEvent(errorResults, request.body.drivingCategory, request.conditionType))
                }
            }
            10 -> {
                val body = second as SelectVehicleBody
                val service = first as ApiEventHandler
                val results = response.body() as SelectVehicleResults?
                results?.statusCode = response.code()
                if (response.isSuccessful) {
                    val realm = Realm.getDefaultInstance()
                    try {
                        // Failures while storing the selection are ignored; the event is posted anyway
                        try {
                            val context = service.application
                            val sharedPreferences = context.getSharedPreferences("default_app_prefs", 0)
                            // The local vehicle data is replaced only for ELD-compliant drivers,
                            // with a clearing transaction run before the results are written.
                            // saveSelectedVehicle is attempted even when those transactions throw.
                            if (sharedPreferences.getBoolean("driver_eld_compliant", false)) {
                                realm.executeTransaction(DatabaseTransaction(1))
                                realm.executeTransaction(VehicleResultsTransaction(0, results))
                            }
                        } catch (e: Exception) {
                        } finally {
                            try {
                                // A vehicle the server refused (200, success=false) is not kept.
                                if (results?.isSuccess == true) saveSelectedVehicle(service, realm, body.idVehicle)
                            } catch (e: Exception) {
                            }
                        }
                    } finally {
                        realm.close()
                    }
                    // The event is posted after the realm is closed, so subscribers do not share
                    // this instance.
                    EventBus.getDefault().post(SelectVehicleFinishedEvent(results, null))
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(SelectVehicleFinishedEvent(null, errorResults))
                }
            }
            else -> {
                val results = response.body() as ReleaseVehicleResults?
                results?.statusCode = response.code()
                if (response.isSuccessful) {
                    val realm = Realm.getDefaultInstance()
                    val service = first as ApiEventHandler
                    val preferences = DriverSettingsStore(service.application)
                    try {
                        val context = service.application
                        val sharedPreferences = context.getSharedPreferences("default_app_prefs", 0)
                        // A release event is stored only for an ELD-compliant driver, a non-zero
                        // idEvent, and a daily log whose dateString matches today's date formatted
                        // as "E, MMM d" in the saved time zone.
                        if (sharedPreferences.getBoolean("driver_eld_compliant", false) && results != null
                            && results.idEvent != 0 && realm != null) {
                            val query: RealmQuery<LogBase> = realm.where(LogBase::class.java)
                            query.equalTo("dateString",
                                TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", preferences.getTimeZone()))
                            val dailyLog = query.findFirst()
                            if (dailyLog != null) {
                                realm.beginTransaction()
                                // The sequence id is advanced and saved before the event that uses
                                // it is inserted.
                                val sequenceId = preferences.getEventSequenceId() + 1
                                preferences.setEventSequenceId(sequenceId)
                                // Stored in today's log, so the next log fetch replaces it.
                                dailyLog.getEventsOrNew().add(EventLogUtils.createEvent(realm, dailyLog.getDayId(), results.idEvent.toLong(), 0L,
                                    preferences.getDriverUserId(), preferences.getDriverId(),
                                    (second as ReleaseVehicleBody).idVehicle, sequenceId, 52, false,
                                    System.currentTimeMillis(), System.currentTimeMillis(), 0, "",
                                    preferences.getLocationDescription(), preferences.getLongitude(),
                                    preferences.getLatitude(), 1, 1, "", 0, 0, "F3",
                                    preferences.getTotalMiles(), preferences.getAccumulatedMiles(),
                                    preferences.getEngineHours(), preferences.getTotalEngineHours(),
                                    preferences.getElapsedEngineHours(), true, "Android",
                                    preferences.getTimeZone(), false, false))
                                realm.commitTransaction()
                            }
                        }
                    } catch (e: Exception) {
                        if (realm.isInTransaction) {
                            realm.cancelTransaction()
                        }
                        Log.w("ReleaseVehicle", "Release event was not stored", e)
                    } finally {
                        realm.close()
                        // The current vehicle is cleared and the event posted on every path
                        preferences.setCurrentVehicleId(0L)
                        preferences.putString("current_vehicle_plate_number", "")
                        preferences.putString("current_vehicle_company_number", "")
                        preferences.putString("current_vehicle_vin", "")
                        preferences.setCurrentOdometer(0)
                        preferences.setCurrentEngineHours(0)
                        preferences.setCurrentSpeed(0.0f)
                        preferences.putString("current_latitude", "X")
                        preferences.putString("current_longitude", "X")
                        preferences.setCurrentLocation("")
                        preferences.setLastOdometer(0)
                        preferences.setLastEngineHours(0.0f)
                        preferences.putBoolean("eld_connected", false)
                        EventBus.getDefault().post(ReleaseVehicleFinishedEvent(results, null))
                    }
                } else {
                    val errorResults = readErrorResults(response)
                    EventBus.getDefault().post(ReleaseVehicleFinishedEvent(null, errorResults))
                }
            }
        }
    }

    /**
     * The vehicle the server accepted becomes the driver's current one: its local row is marked as
     * held by this driver, and its id, plate, power unit number and VIN go to the preferences. A
     * vehicle with no local row is stored by id only.
     */
    private fun saveSelectedVehicle(service: ApiEventHandler, realm: Realm, idVehicle: Long) {
        val preferences = DriverSettingsStore(service.application)
        val vehicle = realm.where(Vehicle::class.java).equalTo("idVehicle", idVehicle).findFirst()
        preferences.setCurrentVehicleId(idVehicle)
        if (vehicle != null) {
            realm.executeTransaction {
                vehicle.setAvailable(false)
                vehicle.setUsedByDriver(preferences.getDriverName() + " " + preferences.getDriverLastName())
            }
            preferences.putString("current_vehicle_plate_number", vehicle.getPlateNumber() ?: "")
            preferences.putString("current_vehicle_company_number", vehicle.getPowerUnitNumber() ?: "")
            preferences.putString("current_vehicle_vin", vehicle.getVin() ?: "")
        }
    }

    fun onTypefaceResult(result: TypefaceResult) {
        // package-private FontRequestWorker.TypefaceResult.mResult and mTypeface prevent compiling
        /*
        val resultCode = result.mResult
        val handler = second as Handler
        val callback = first as FontCallback
        // A result code of 0 means success. Both outcomes are posted to the handler, so the
        // FontCallback runs on the handler's thread.
        if (resultCode == 0) {
            handler.post { callback.onTypefaceRetrieved(result.mTypeface) }
        } else {
            handler.post { callback.onTypefaceRequestFailed(resultCode) }
        }
        */
    }

    fun pauseTimeout(callback: SnackbarCallback) {
        synchronized(first!!) {
            if (isCurrentSnackbar(callback)) {
                throw NullPointerException()
            }
        }
    }

    /**
     * When the last entry is taken, the tail is cleared as well, so the next append starts the
     * queue afresh.
     */
    @Synchronized
    fun poll(): PendingPost? {
        val head = first as PendingPost?
        if (head != null) {
            // package-private PendingPost.next prevents compiling
            /*
            first = head.next
            */
            if (first == null) {
                second = null
            }
        }
        return head
    }

    /**
     * Waits at most 1000 ms, and only when the queue is empty. Waiting releases this monitor, so
     * append can run meanwhile. The result is null if nothing arrived before the timeout.
     */
    @Synchronized
    @Throws(InterruptedException::class)
    fun waitAndPoll(): PendingPost? {
        if (first as PendingPost? == null) {
            (this as Object).wait(1000)
        }
        return poll()
    }

    /**
     * A new group is linked just before the head, at the tail end. Until a get moves it forward,
     * it is the first group removeLast looks at. For a known key, the passed key is offered back
     * and the value joins the existing group.
     */
    fun put(key: Poolable, value: Any?) {
        // package-private GroupedLinkedMap.LinkedEntry constructor, prev, next and its private values prevent compiling
        /*
        val entries = second as HashMap<Any?, LinkedEntry>
        var entry = entries[key]
        if (entry == null) {
            entry = LinkedEntry(key)
            entry.next = entry
            entry.prev = entry
            // Link the new entry right before the head
            val head = first as LinkedEntry
            entry.prev = head.prev
            entry.next = head
            head.prev = entry
            entry.prev.next = entry
            entries[key] = entry
        } else {
            key.offer()
        }
        if (entry.values == null) {
            entry.values = ArrayList()
        }
        entry.values.add(value)
        */
    }

    override fun toString(): String {
        return when (kind) {
            17 -> "Bounds{lower=" + (first as Insets) + " upper=" + (second as Insets) + "}"
            24 -> {
                // package-private GroupedLinkedMap.LinkedEntry.next, key and its private values prevent compiling
                /*
                val builder = StringBuilder("GroupedLinkedMap( ")
                val head = first as LinkedEntry
                var current = head.next
                var hasEntries = false
                // Groups are listed from the head onward, most recently requested first. For
                // example, it prints "GroupedLinkedMap( {a:2}, {b:0} )". The trailing ", " is cut
                // only when at least one group was printed.
                while (current != head) {
                    builder.append('{')
                    builder.append(current.key)
                    builder.append(':')
                    val values = current.values
                    builder.append(values?.size ?: 0)
                    builder.append("}, ")
                    current = current.next
                    hasEntries = true
                }
                if (hasEntries) {
                    builder.delete(builder.length - 2, builder.length)
                }
                builder.append(" )").toString()
                */
                throw UnsupportedOperationException("GroupedLinkedMap.LinkedEntry is package-private")
            }
            else -> super.toString()
        }
    }

    /**
     * A missing or unreadable file and bad JSON both yield an empty object. The fields then
     * default to null strings, status 0 and zero times.
     */
    fun readPersistedInstallation(): InstallationEntry {
        val stream = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        val json: JSONObject = try {
            FileInputStream(persistedInstallationFile).use { input ->
                while (true) {
                    val read = input.read(buffer, 0, 16384)
                    if (read < 0) {
                        break
                    }
                    stream.write(buffer, 0, read)
                }
                JSONObject(stream.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        val fid = json.optString("Fid", null)
        val status = json.optInt("Status", 0)
        val authToken = json.optString("AuthToken", null)
        val refreshToken = json.optString("RefreshToken", null)
        val tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs = json.optLong("ExpiresInSecs", 0L)
        val fisError = json.optString("FisError", null)
        // The stored status is used as an array index, so a value outside the table throws
        // ArrayIndexOutOfBoundsException.
        val registrationStatus: RegistrationStatus? = RegistrationStatus.values()[status]
        if (registrationStatus == null) {
            throw NullPointerException("Null registrationStatus")
        }
        var missing = ""
        if (registrationStatus == null) {
            missing = " registrationStatus"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // private AutoValue_PersistedInstallationEntry constructor prevents compiling; the public builder does the same
        /*
        return InstallationEntry(fid, registrationStatus, authToken, refreshToken, expiresInSecs,
            tokenCreationEpochInSecs, fisError)
        */
        return InstallationEntry.builder().setFirebaseInstallationId(fid).setRegistrationStatus(registrationStatus)
            .setAuthToken(authToken).setRefreshToken(refreshToken).setExpiresInSecs(expiresInSecs)
            .setTokenCreationEpochInSecs(tokenCreationEpochInSecs).setFisError(fisError).build()
    }

    /**
     * The count of interested threads drops by one under this object's monitor. At zero, the lock
     * is removed from the map and offered to the pool for reuse. A lock that is missing, or whose
     * count is already below 1, is rejected.
     */
    fun release(safeKey: String) {
        // package-private DiskCacheWriteLocker.WriteLock.interestedThreads, lock and WriteLockPool.offer prevent compiling
        /*
        val writeLock = synchronized(this) {
            val locks = first as HashMap<String, WriteLock>
            val lock = locks[safeKey]
            Preconditions.checkNotNull(lock)
            val held = lock as WriteLock
            val interestedThreads = held.interestedThreads
            if (interestedThreads < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + held.interestedThreads)
            }
            held.interestedThreads = interestedThreads - 1
            if (held.interestedThreads == 0) {
                val removed = locks.remove(safeKey) as WriteLock
                if (removed != held) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: " + held
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey)
                }
                (second as WriteLockPool).offer(removed)
            }
            held
        }
        // The write lock is unlocked only after the map monitor is released.
        writeLock.lock.unlock()
        */
    }

    /**
     * Walks from the tail toward the head and returns the newest value of the oldest group. Groups
     * found empty are unlinked, dropped from the map, and have their key offered back. Returns
     * null once only the head is left.
     */
    fun removeLast(): Any? {
        // package-private GroupedLinkedMap.LinkedEntry.prev, next, key and its private values prevent compiling
        /*
        val head = first as LinkedEntry
        var last = head.prev
        while (true) {
            if (last == head) {
                return null
            }
            var removed: Any? = null
            val values = last.values
            val size = values?.size ?: 0
            if (size > 0) {
                removed = values!!.removeAt(size - 1)
            }
            if (removed != null) {
                return removed
            }
            // Drop the empty entry from the list and the map
            val prev = last.prev
            prev.next = last.next
            last.next.prev = prev
            val entries = second as HashMap<Any?, LinkedEntry>
            val key = last.key
            entries.remove(key)
            (key as Poolable).offer()
            // An unlinked entry keeps its own prev pointer, so the walk continues to the group
            // that preceded it.
            last = last.prev
        }
        */
        throw UnsupportedOperationException("GroupedLinkedMap.LinkedEntry is package-private")
    }

    fun restoreTimeout(callback: SnackbarCallback) {
        synchronized(first!!) {
            if (isCurrentSnackbar(callback)) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Any message already queued for this record is removed first, so each record has at most one
     * timeout pending. The new one fires after 2750 ms.
     */
    fun scheduleTimeout(record: SnackbarRecord) {
        val handler = second as Handler
        handler.removeCallbacksAndMessages(record)
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), 2750)
    }
}
