/*
 * Bundles many unrelated callbacks and adapters into one class: the integer kind chosen when the
 * object is built says which role it plays, and target holds the one object that role works on.
 * Each method casts target to the type its role expects, so calling a method that belongs to
 * another role fails at that cast with a ClassCastException. After construction, only construct,
 * onFailure and onResponse branch on kind. The Retrofit callbacks turn sign-log, DVIR-edit and
 * change-events replies into EventBus posts. Other roles wrap a DataStore, a
 * ContentProviderClient, a ContentInfo.Builder, SharedPreferences, a DrawerLayout, a signature
 * activity, Gson object construction, a Glide asset loader and a scheduler config provider.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.currentdata

import app.dispatch.TaskDispatcher
import app.belrovan.AboutFragment
import app.belrovan.DashboardFragment
import app.belrovan.RecentLogsFragment
import app.belrovan.SettingsFragment
import app.event2.ChangeEventsEvent
import app.event2.ChangeEventsState
import app.event2.EditDVIRFinishedEvent
import app.event2.SignLogEvent
import app.ui.listeners.MainActivityCallback

import org.greenrobot.eventbus.EventBus

import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.drawerlayout.widget.DrawerLayout

import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults
import com.braneto.gooddealgps.network.retrofit.results.EditDVIRResults
import com.braneto.gooddealgps.network.retrofit.results.SignLogResults
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.braneto.gooddealgps.ui.activities.SignLogActivity
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamAssetPathFetcher
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag as SchedulerFlag
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory
import com.google.android.gms.common.wrappers.PackageManagerWrapper
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import javax.inject.Provider as ConfigProvider

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Multi-purpose callback; [kind] selects the behaviour and [target] holds the wrapped object.
 */
class TaggedDelegate(val kind: Int, val target: Any?) : Callback<Any>, MenuBuilder.Callback,
    AssetUriLoader.AssetFetcherFactory<InputStream>, SignaturePad.OnSignedListener, ConfigProvider<Any>,
    ObjectConstructor<Any?> {

    /**
     * Kind 25 gets an InstanceFactory holding 500L as its target; every other kind gets a clock
     * factory from TimeModule_EventClockFactory, which get() later reads as a provider of a Clock.
     */
    constructor(kind: Int) : this(kind, if (kind == 25) InstanceFactory.create(500L) else TimeModule_EventClockFactory.create())

    /**
     * Always uses kind 12. On API 30 and above the target is the view's compat insets controller;
     * below that, the view is wrapped in a TaskDispatcher of kind 13 instead.
     */
    constructor(view: View) : this(
        12,
        if (Build.VERSION.SDK_INT >= 30) ViewCompat.getWindowInsetsController(view)
        else TaskDispatcher(
            13,
            view
        )
    )

    /**
     * Kind 21 wraps the context in a PackageManagerWrapper and skips the rest. Any other kind
     * opens the app-id SharedPreferences in private mode (0) and runs the restore check in the
     * body.
     */
    constructor(context: Context, kind: Int) : this(
        kind,
        if (kind == 21) PackageManagerWrapper(context) else context.getSharedPreferences("com.google.android.gms.appid", 0)
    ) {
        // Files in the no-backup directory are not restored from a backup. If the marker file is
        // missing while the preferences still hold entries, those entries came from a restore and
        // are wiped.
        if (kind != 21) {
            val sharedPreferences = target as SharedPreferences
            val noBackupDir = ContextCompat.getNoBackupFilesDir(context)
            val file = File(noBackupDir, "com.google.android.gms.appid-no-backup")
            // Only the first run after install or restore creates the file. Later runs find it
            // already there and leave the preferences alone.
            if (!file.exists()) {
                try {
                    if (file.createNewFile()) {
                        // Takes the same monitor as the @Synchronized clearPreferences, so the
                        // emptiness check does not interleave with a clear on this instance.
                        val empty = synchronized(this) {
                            sharedPreferences.all.isEmpty()
                        }
                        // A fresh install has empty preferences and is left untouched; only
                        // non-empty preferences are cleared.
                        if (!empty) {
                            Log.i("FirebaseMessaging", "App restored, clearing state")
                            clearPreferences()
                        }
                    }
                } catch (e1: IOException) {
                    // A failure to create the marker is only logged, at debug level 3 when that
                    // level is enabled. The preferences are kept, and the check runs again on the
                    // next construction because the file still does not exist.
                    if (Log.isLoggable("FirebaseMessaging", 3)) {
                        Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e1.message)
                    }
                }
            }
        }
    }

    /**
     * Converts a platform WindowInsetsController to its compat wrapper under the same kind 12 as
     * the View constructor, so both paths leave a compat controller in target.
     */
    constructor(controller: WindowInsetsController) : this(
        12,
        WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller)
    )

    /**
     * Kind 15 holds an InputContentInfoCompat built from the content URI, its description and an
     * optional link URI.
     */
    constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) : this(
        15,
        InputContentInfoCompat(uri, description, linkUri)
    )

    /**
     * Kind 8 holds an unstable provider client for the URI's authority. The client can be null,
     * which query and close both allow; close must be called to release it.
     */
    constructor(context: Context, uri: Uri) : this(8, context.contentResolver.acquireUnstableContentProviderClient(uri))

    /**
     * Kind 10 holds a ContentInfo.Builder. setExtras, setLinkUri and setFlags fill it in, and
     * buildContentInfo finishes it.
     */
    constructor(data: ClipData, source: Int) : this(10, ContentInfo.Builder(data, source))

    override fun onStartSigning() {
    }

    /**
     * When isSignListenerTriggered is set, this clear is only consumed: the flag is reset and
     * signatureCleared keeps its value. Only a clear that arrives with the flag unset marks the
     * signature as cleared.
     */
    override fun onClear() {
        val activity = target as SignLogActivity
        if (!activity.isSignListenerTriggered) {
            activity.signatureCleared = true
        } else {
            activity.isSignListenerTriggered = false
        }
    }

    /**
     * Wraps the transform in a new suspend lambda and passes it to DataStore.updateData, which
     * applies it to the current value and returns the value that was stored.
     */
    suspend fun collectFlow(p_: suspend (Any?) -> Any?): Any? {
        val c_: suspend (Any?) -> Any? = { p_(it) }
        return (target as DataStore<Any?>).updateData(c_)
    }

    /**
     * Here target is a function; the corruption exception is handed to it, and whatever it returns
     * becomes the result.
     */
    fun handleCorruption(l_: CorruptionException): Any? {
        return (target as (CorruptionException) -> Any?).invoke(l_)
    }

    /**
     * The safe call makes this a no-op when no provider client could be acquired.
     */
    fun close() {
        (target as ContentProviderClient?)?.release()
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
    }

    /**
     * Returns true only when it actually closed the drawer, with animation. It returns false when
     * the drawer is already closed or its lock mode for this view is 2.
     */
    fun tryOpenDrawer(view: View): Boolean {
        val d_layout = target as DrawerLayout
        if (d_layout.isDrawerOpen(view) && d_layout.getDrawerLockMode(view) != 2) {
            d_layout.closeDrawer(view, true)
            return true
        }
        return false
    }

    /**
     * Builds the ContentInfo from the builder filled in by the setters and wraps the result in a
     * TaskDispatcher.
     */
    fun buildContentInfo(): TaskDispatcher {
        return TaskDispatcher((target as ContentInfo.Builder).build())
    }

    /**
     * A completed signature resets signatureCleared, undoing what onClear set.
     */
    override fun onSigned() {
        (target as SignLogActivity).signatureCleared = false
    }

    /** Builds the scheduler configuration for every priority. */
    override fun get(): Any {
        // Reads the clock from the provider in target first; a null clock is only rejected after
        // all three priority configs are built.
        val clock = (target as ConfigProvider<*>).get() as Clock?
        val map = HashMap<Priority, ConfigValue>()
        // DEFAULT gets delta 30000 and max allowed delay 86400000, with no scheduler flags.
        val defaultPriority = Priority.DEFAULT
        val set: Set<SchedulerFlag>? = Collections.emptySet()
        if (set == null) {
            throw NullPointerException("Null flags")
        }
        val delta: Long = 30000L
        val maxAllowedDelay: Long = 86400000L
        map.put(defaultPriority, ConfigValue.builder().setDelta(delta).setMaxAllowedDelay(maxAllowedDelay).setFlags(set).build())
        val highestPriority = Priority.HIGHEST
        val set1: Set<SchedulerFlag>? = Collections.emptySet()
        if (set1 == null) {
            throw NullPointerException("Null flags")
        }
        // HIGHEST uses the same max allowed delay as DEFAULT but a much shorter delta of 1000,
        // also with no flags.
        val delta1: Long = 1000L
        val maxAllowedDelay1: Long = 86400000L
        map.put(highestPriority, ConfigValue.builder().setDelta(delta1).setMaxAllowedDelay(maxAllowedDelay1).setFlags(set1).build())
        // VERY_LOW is the only priority with a flag: DEVICE_IDLE. Its delta of 86400000 equals its
        // max allowed delay.
        val veryLowPriority = Priority.VERY_LOW
        if (Collections.emptySet<SchedulerFlag>() == null) {
            throw NullPointerException("Null flags")
        }
        val delta2: Long = 86400000L
        val maxAllowedDelay2: Long = 86400000L
        val flags = arrayOf(SchedulerFlag.DEVICE_IDLE)
        val set2: Set<SchedulerFlag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(*flags)))
        if (set2 == null) {
            throw NullPointerException("Null flags")
        }
        map.put(veryLowPriority, ConfigValue.builder().setDelta(delta2).setMaxAllowedDelay(maxAllowedDelay2).setFlags(set2).build())
        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Each priority put into the map must cover every Priority value; if any value has no
        // entry, this throws IllegalStateException before the SchedulerConfig is built.
        if (map.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any?, Any?>()
        // Adds each priority's ConfigValue to the builder together with the clock and returns the
        // built SchedulerConfig.
        return SchedulerConfig.builder().setClock(clock).apply { map.forEach { (p, v) -> addConfig(p, v) } }.build()
    }

    /**
     * Exposes the DataStore's data flow without collecting it; collection is left to the caller.
     */
    fun getData(): kotlinx.coroutines.flow.Flow<*> {
        return (target as DataStore<*>).data
    }

    /**
     * Runs a single-selection query, with "query = ?" bound to the first selectionArgs entry, and
     * passes no sort order or cancellation signal.
     */
    fun query(uri: Uri, projection: Array<String>, selectionArgs: Array<String>): Cursor? {
        // A null client, meaning no provider could be acquired for the URI, yields null rather
        // than an exception.
        val client = target as ContentProviderClient? ?: return null
        // A RemoteException from the provider process is logged under the FontsProvider tag and
        // turned into null, so callers must handle a null cursor in both cases.
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e1: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e1)
            null
        }
    }

    /**
     * Setters for the ContentInfo.Builder held by kind 10; each changes the builder in place and
     * must run before buildContentInfo.
     */
    fun setExtras(bundle: Bundle?) {
        (target as ContentInfo.Builder).setExtras(bundle)
    }

    fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)
    }

    /**
     * Clears every key and commits synchronously. It shares the instance lock with the emptiness
     * check in the constructor.
     */
    @Synchronized
    fun clearPreferences() {
        (target as SharedPreferences).edit().clear().commit()
    }

    /**
     * Counts the latch in target down once, so a thread waiting on it is released when the task
     * completes.
     */
    fun releaseLatch(task: Task<*>) {
        (target as CountDownLatch).countDown()
    }

    /** Creates an instance for the reflective type held in [target]. */
    override fun construct(): Any? {
        val target = target
        // Kind 16 allocates without any constructor, kind 17 builds an EnumMap, and every other
        // kind calls the no-argument Constructor held in target.
        when (kind) {
            16 -> {
                val cls = target as Class<*>
                try {
                    // UnsafeAllocator creates the object without running a constructor, so fields
                    // keep their default values. Any failure is rethrown as a RuntimeException
                    // that names the class.
                    return UnsafeAllocator.create().newInstance(cls)
                } catch (e1: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + cls +
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e1
                    )
                }
            }
            17 -> {
                val type = target as Type
                // The type must be a parameterized EnumMap whose first type argument is a plain
                // Class. For example, a raw EnumMap or a wildcard key both end in JsonIOException.
                if (type !is ParameterizedType) {
                    throw JsonIOException("Invalid EnumMap type: " + type.toString())
                }
                val keyType = type.actualTypeArguments[0]
                if (keyType !is Class<*>) {
                    throw JsonIOException("Invalid EnumMap type: " + type.toString())
                }
                // The type argument is erased; the map uses keyType at runtime.
                @Suppress("UNCHECKED_CAST")
                return EnumMap<Thread.State, Any?>(keyType as Class<Thread.State>)
            }
            else -> {
                // InstantiationException and IllegalAccessException are wrapped as they are.
                // InvocationTargetException is unwrapped, so the RuntimeException carries the
                // exception the constructor itself threw.
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e1: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + constructor.toString() +
                            "' with no args",
                        e1
                    )
                } catch (e1: InvocationTargetException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + constructor.toString() +
                            "' with no args",
                        e1.cause
                    )
                } catch (e1: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e1
                    )
                }
            }
        }
    }

    /**
     * Sets the ContentInfo flags on the builder in target, replacing any flags set before.
     */
    fun setFlags(i1: Int) {
        (target as ContentInfo.Builder).setFlags(i1)
    }

    /**
     * Passes this instance as the fetcher factory, so the loader's fetchers come from
     * buildFetcher. Target must be the AssetManager.
     */
    fun build(factory: MultiModelLoaderFactory): ModelLoader<Uri, InputStream> {
        return AssetUriLoader(target as AssetManager, this)
    }

    /**
     * Every failure posts a result with success false, code -1 and an empty message. Kind 0 posts
     * a SignLogEvent and kind 1 an EditDVIRFinishedEvent, each carrying the original request body
     * and a null success result.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        when (kind) {
            0 -> {
                val results = BaseResults(false, -1, "")
                val bus = EventBus.getDefault()
                val body = target as SignLogBody
                bus.post(SignLogEvent(body, null, results))
            }
            1 -> {
                val results = BaseResults(false, -1, "")
                val bus = EventBus.getDefault()
                val body = target as EditDVIRBody
                bus.post(EditDVIRFinishedEvent(body, null, results))
            }
            else -> {
                // Every other kind posts a sticky ChangeEventsState, so subscribers that register
                // later still receive the failure.
                val results = BaseResults(false, -1, "")
                val bus = EventBus.getDefault()
                val ceBody: ChangeEventsBody = (target as ChangeEventsEvent).body
                bus.postSticky(ChangeEventsState(results, false))
            }
        }
    }

    /**
     * A successful reply posts the parsed body stamped with the HTTP code. A failed reply is
     * parsed as BaseResults and posted in the error slot instead, and the event type follows kind
     * just as in onFailure.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val target = target
        when (kind) {
            0 -> {
                // The body can be null on a non-2xx reply; the safe call then skips the status
                // code, and the event carries null.
                val results = response.body() as SignLogResults?
                results?.setStatusCode(response.code())
                val successful = response.isSuccessful
                val body = target as SignLogBody
                if (successful) {
                    EventBus.getDefault().post(SignLogEvent(body, results, null))
                } else {
                    val okHttpBuilder: OkHttpClient.Builder = ApiClient.okHttpBuilder
                    // Builds a new Retrofit from the shared builder only to get a BaseResults
                    // converter for the error body.
                    val retrofit: Retrofit = ApiClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray<Annotation>())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e1: IOException) {
                        val message = e1.message
                        errorResults = BaseResults(false, 0, message)
                        errorResults.setStatusCode(500)
                    }
                    errorResults?.setStatusCode(response.code())
                    EventBus.getDefault().post(SignLogEvent(body, null, errorResults))
                }
            }
            // Kind 1 follows the same path as kind 0 but posts EditDVIRFinishedEvent with the DVIR
            // request body.
            1 -> {
                val results = response.body() as EditDVIRResults?
                results?.setStatusCode(response.code())
                val successful = response.isSuccessful
                val body = target as EditDVIRBody
                if (successful) {
                    EventBus.getDefault().post(EditDVIRFinishedEvent(body, results, null))
                } else {
                    val okHttpBuilder: OkHttpClient.Builder = ApiClient.okHttpBuilder
                    val retrofit: Retrofit = ApiClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray<Annotation>())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e1: IOException) {
                        val message = e1.message
                        errorResults = BaseResults(false, 0, message)
                        errorResults.setStatusCode(500)
                    }
                    errorResults?.setStatusCode(response.code())
                    EventBus.getDefault().post(EditDVIRFinishedEvent(body, null, errorResults))
                }
            }
            else -> {
                // Any kind other than 0 and 1 is treated as a change-events request, and its
                // results are always posted as a sticky ChangeEventsState.
                val results = response.body() as ChangeEventResults?
                results?.setStatusCode(response.code())
                val successful = response.isSuccessful
                val event = target as ChangeEventsEvent
                if (successful) {
                    // Flags are checked in order: fromDriver, byId, retry. Only the first one set
                    // is reported, and force/silent are sent only when none of the three is set.
                    if (event.fromDriver) {
                        val bus = EventBus.getDefault()
                        val state = ChangeEventsState()
                        state.changeEventResult = results
                        state.cancelled = true
                        bus.postSticky(state)
                    } else if (event.byId) {
                        val bus = EventBus.getDefault()
                        val state = ChangeEventsState()
                        state.changeEventResult = results
                        state.failed = true
                        bus.postSticky(state)
                    } else if (event.retry) {
                        // With retry true the success field is set to true, because edited is
                        // retry itself.
                        val bus = EventBus.getDefault()
                        val edited = event.retry
                        val state = ChangeEventsState()
                        state.changeEventResult = results
                        state.success = edited
                        bus.postSticky(state)
                    } else {
                        // The force value goes into loading and silent into finished, both copied
                        // unchanged.
                        val bus = EventBus.getDefault()
                        val accepted = event.force
                        val rejected = event.silent
                        val state = ChangeEventsState()
                        state.changeEventResult = results
                        state.loading = accepted
                        state.finished = rejected
                        bus.postSticky(state)
                    }
                } else {
                    // The error branch uses the same parse-or-fallback steps as kinds 0 and 1, but
                    // posts sticky.
                    val retrofit: Retrofit = ApiClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray<Annotation>())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e1: IOException) {
                        val message = e1.message
                        errorResults = BaseResults(false, 0, message)
                        errorResults.setStatusCode(500)
                    }
                    errorResults?.setStatusCode(response.code())
                    val bus = EventBus.getDefault()
                    val ceBody: ChangeEventsBody = event.body
                    val edited = event.retry
                    // The error state carries only the retry flag; the other flags are not passed
                    // on.
                    bus.postSticky(ChangeEventsState(errorResults, edited))
                }
            }
        }
    }

    // Not compiled: ValueHolder, Presenter, PresenterSource and BindingHolder are unidentified library classes.
    /*
    fun createPresenter(): Any {
        // The holder's first value must be a PresenterSource and its second a BindingHolder.
        val holder = target as ValueHolder
        return Presenter(holder.first as PresenterSource, holder.second as BindingHolder)
    }
    */

    override fun buildFetcher(manager: AssetManager, path: String): DataFetcher<InputStream> {
        // Opens each asset path as a stream on the given AssetManager; AssetUriLoader calls this
        // for every asset URI it loads.
        return StreamAssetPathFetcher(manager, path)
    }

    /**
     * Closes all drawers first, then dispatches on the item id. Four ids swap in a fragment, five
     * call an activity method, and unknown ids show a short toast.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // The target is the drawer's NavigationItemSelectedListener (MainActivityCallback mode 2).
        val q = target
        var handled = false
        // A null target skips everything and returns false. With a target, every item, even an
        // unknown one, returns true.
        if (q != null) {
            val activity: MainActivity = (q as MainActivityCallback).activity
            (activity.binding.drawerLayout as DrawerLayout).closeDrawers()
            when (item.itemId) {
                // Each fragment case uses one string resource for both the title and the
                // back-stack entry name, then replaces content_container so that Back returns to
                // the previous screen.
                2131296789 -> {
                    val string = activity.getString(2131886121)
                    activity.setTitle(string)
                    val fragmentManager = activity.supportFragmentManager
                    val a_ = fragmentManager.beginTransaction()
                    a_.addToBackStack(activity.getString(2131886121))
                    a_.replace(R.id.content_container, AboutFragment())
                    a_.commit()
                }
                2131296790 -> activity.showFuelCosts()
                2131296791 -> activity.showHosRecap()
                2131296792 -> {
                    val string = activity.getString(2131886634)
                    activity.setTitle(string)
                    val fragmentManager = activity.supportFragmentManager
                    val a_ = fragmentManager.beginTransaction()
                    a_.addToBackStack(activity.getString(2131886634))
                    a_.replace(R.id.content_container, RecentLogsFragment())
                    a_.commit()
                }
                2131296793 -> activity.showLogs()
                // Passes false to checkLogoutConditions; the activity decides whether logout can
                // go ahead.
                2131296794 -> activity.checkLogoutConditions(false)
                2131296795 -> {
                    val string = activity.getString(2131886987)
                    activity.setTitle(string)
                    val fragmentManager = activity.supportFragmentManager
                    val a_ = fragmentManager.beginTransaction()
                    a_.addToBackStack(activity.getString(2131886987))
                    a_.replace(R.id.content_container, DashboardFragment())
                    a_.commit()
                }
                2131296796 -> {
                    val string = activity.getString(2131886997)
                    activity.setTitle(string)
                    val fragmentManager = activity.supportFragmentManager
                    val a_ = fragmentManager.beginTransaction()
                    a_.addToBackStack(activity.getString(2131886997))
                    a_.replace(R.id.content_container, SettingsFragment())
                    a_.commit()
                }
                2131296797 -> activity.showTeamDrivers()
                else -> Toast.makeText(activity.applicationContext, "Somethings Wrong", 0).show()
            }
            handled = true
        }
        return handled
    }
}
