/*
 * Bundles many unrelated callbacks and factories into one class. The int kind chosen at
 * construction decides which role an instance plays, and target holds the object that role casts
 * and works on, so each method must be paired with a matching target or its cast throws
 * ClassCastException. Retrofit results for kinds 1 to 3 run through onResponse or onFailure and
 * end as events on EventBus. createLoader passes this same object back in as the fetcher factory
 * for asset and URI loaders. The secondary constructors fill target for fixed kinds 9, 12, 23 and
 * 28, and otherwise leave it null or set it to an empty HashSet.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.View
import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteDVIRBody
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults
import com.braneto.gooddealgps.network.retrofit.results.ApproveEditedLogResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.ui.activities.SignDVIRActivity
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as BufferPool
import com.bumptech.glide.load.Options as EncodeOptions
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.gms.tasks.Task as TaskResult
import kotlinx.coroutines.CancellableContinuation
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonIOException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import com.google.android.datatransport.TransportScheduleCallback as ScheduleCallback
import com.google.android.datatransport.Transformer as EventTransformer
import app.currentdata.ApiClient as RetrofitClient
import androidx.concurrent.futures.AbstractResolvableFuture as BaseFuture
import androidx.concurrent.futures.AbstractResolvableFuture.Failure as FailureValue
import com.google.android.gms.common.ConnectionResult as ConnectionOutcome
import com.bumptech.glide.load.engine.EngineJobListener as JobListener
import com.bumptech.glide.load.engine.EngineJob as LoadJob
import com.bumptech.glide.load.engine.EngineResource.ResourceListener
import app.event2.AddDVIRFinishedEvent
import app.event2.ApproveEditedLogEvent
import app.event2.DeleteDVIREvent
import com.bumptech.glide.load.engine.executor.GlideExecutor as TaskExecutor
import androidx.concurrent.futures.AbstractResolvableFuture as ResultFuture
import androidx.core.graphics.Insets as InsetValues
import javax.inject.Provider as ValueProvider
import com.google.firebase.inject.Provider as LazyProvider
import com.bumptech.glide.load.engine.Engine.EngineJobFactory as JobComponents
import com.bumptech.glide.load.model.AssetUriLoader as AssetLoader
import com.bumptech.glide.load.model.DataUrlLoader.DataDecoder
import com.bumptech.glide.load.model.DataUrlLoader as DataLoader
import com.bumptech.glide.load.model.ModelLoader as Loader
import com.bumptech.glide.load.model.MultiModelLoaderFactory as LoaderRegistry
import com.bumptech.glide.load.model.UriLoader
import app.registration.net.RealmHelper
import androidx.core.util.Pools.Pool as InstancePool
import app.driver.DriverSettingsStore as PrefsManager
import android.view.inputmethod.InputMethodManager
import com.google.android.datatransport.TransportFactory as DefaultTransportFactory
import com.google.gson.Gson
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader as UrlLoader
import com.google.android.datatransport.Encoding as PayloadEncoding
import com.google.android.datatransport.Event as TransportEvent
import androidx.core.view.WindowInsetsCompat as InsetsCompat
import androidx.core.view.ViewCompat as ViewHelper
import com.google.android.material.internal.ScrimInsetsFrameLayout as InsetsFrameLayout
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener

/** Glide's HttpGlideUrlLoader.Factory model cache. */
private typealias LoaderCache = ModelCache<GlideUrl, GlideUrl>

/** Glide's DataUrlLoader.StreamFactory decoder. */
private typealias DataConverter = DataDecoder<InputStream>

/**
 * Multi-purpose callback: [kind] selects the role it plays and [target] holds the object that role works on.
 */
class TaskDispatcher(@JvmField val kind: Int, @JvmField var target: Any?) : Callback<Any>, SignaturePad.OnSignedListener,
    InsetsListener, ValueProvider<Any>, AssetLoader.AssetFetcherFactory<ParcelFileDescriptor>,
    UriLoader.LocalUriFetcherFactory<InputStream>, Any() {
    // Starting a stroke changes nothing; the missing-signature flag is updated only by onSigned
    // and onClear.
    override fun onStartSigning() {
    }

    // Treats a clear as a missing signature unless signatureEnabled is set. If it is set, the flag
    // is consumed: it is reset to false and signatureMissing is left as it was. So with
    // signatureEnabled true, the first clear only resets that flag, and a second clear then sets
    // signatureMissing.
    override fun onClear() {
        val activity = target as SignDVIRActivity
        if (!activity.signatureEnabled) {
            activity.signatureMissing = true
        } else {
            activity.signatureEnabled = false
        }
    }

    // The ContentInfo accessors need target to be the ContentInfo stored by the kind-12
    // constructor; with any other target the cast throws.
    fun getClip2(): ClipData? {
        return (target as ContentInfo).clip
    }

    fun getFlags2(): Int {
        return (target as ContentInfo).flags
    }

    // Releases the provider client acquired by the kind-9 constructor. The safe call makes this a
    // no-op when no provider matched the URI and the client is null.
    fun close() {
        val client = target as ContentProviderClient?
        client?.release()
    }

    fun getContentInfo(): ContentInfo {
        return target as ContentInfo
    }

    // Called by the UriLoader that createLoader builds for kind 25 to open a local URI as a
    // stream; target must be a ContentResolver.
    override fun build(uri: Uri): DataFetcher<InputStream> {
        return StreamLocalUriFetcher(target as ContentResolver, uri)
    }

    // Returns a copy of the insets with the system window insets consumed, so views that receive
    // the result further down see zero system window insets.
    override fun onApplyWindowInsets(view: View, insets: InsetsCompat): InsetsCompat {
        // package-private ScrimInsetsFrameLayout.insets/insetForeground, private NavigationView.presenter, NavigationMenuPresenter.paddingTopDefault/menuView/headerLayout and WindowInsetsCompat.mImpl prevent compiling; WindowInsetsCompat.consumeSystemWindowInsets() is public
        /*
        val layout = target as InsetsFrameLayout
        // The Rect is created lazily on the first insets pass and reused after that.
        if (layout.insets == null) {
            layout.insets = Rect()
        }
        layout.insets.set(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom
        )
        val presenter = (layout as NavigationView).presenter
        val top = insets.systemWindowInsetTop
        // Padding is touched only when the top inset changed, so repeated identical insets cause
        // no relayout.
        if (presenter.paddingTopDefault != top) {
            presenter.paddingTopDefault = top
            // The menu gets the top inset as padding only when the header is empty and the view
            // draws behind the status bar. Otherwise the top padding is 0.
            val topPadding =
                if (presenter.headerLayout.childCount > 0 || !presenter.isBehindStatusBar) 0 else presenter.paddingTopDefault
            val menuView = presenter.menuView
            menuView.setPadding(0, topPadding, 0, menuView.paddingBottom)
        }
        val menuView = presenter.menuView
        menuView.setPadding(0, menuView.paddingTop, 0, insets.systemWindowInsetBottom)
        ViewHelper.dispatchApplyWindowInsets(presenter.headerLayout, insets)
        val impl = insets.mImpl
        // Drawing is skipped when there are no system window insets or no inset foreground to
        // paint.
        layout.setWillNotDraw(impl.systemWindowInsets == InsetValues.NONE || layout.insetForeground == null)
        layout.postInvalidateOnAnimation()
        // Consumes the system window insets so they are not applied again further down the
        // hierarchy.
        return impl.consumeSystemWindowInsets()
        */
        return insets.consumeSystemWindowInsets()
    }

    // A completed signature clears the missing flag that onClear may have set.
    override fun onSigned() {
        (target as SignDVIRActivity).signatureMissing = false
    }

    // Resolves a package name from a Provider whose value is a Context. A null name becomes an
    // immediate NullPointerException instead of a null result, so callers never receive null.
    override fun get(): Any {
        val packageName: String? = ((target as ValueProvider<*>).get() as Context).packageName
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    // Returns null both when no client was acquired and when the remote call fails with
    // RemoteException, so callers must handle a null cursor either way. The selection string is
    // fixed and has a single placeholder, which selectionArgs fills.
    fun queryProvider(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = target as ContentProviderClient? ?: return null
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    // Copies the stream into file through a 65536-byte buffer borrowed from the pool in target,
    // and returns true only when the copy reaches end of stream and closes without error. An
    // IOException yields false, while any other Throwable is rethrown. Each exit path closes the
    // output and puts the buffer back in the pool. The input stream is not closed here.
    fun encodeStream(data: Any?, file: File, options: EncodeOptions): Boolean {
        val stream = data as InputStream
        val pool = target as BufferPool
        val buffer = pool.get(65536, ByteArray::class.java) as ByteArray
        var result = false
        var output: OutputStream? = null
        try {
            try {
                output = FileOutputStream(file)
                while (true) {
                    val read = stream.read(buffer)
                    // read returns -1 only at end of stream. Closing here flushes the file before
                    // result is set, so an IOException from this close leaves result false; the
                    // later close calls on the already closed stream have no effect.
                    if (read == -1) {
                        output.close()
                        break
                    }
                    output.write(buffer, 0, read)
                }
                result = true
            } catch (e: IOException) {
                if (Log.isLoggable("StreamEncoder", 3)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
                }
            }
        } catch (e: Throwable) {
            try {
                output?.close()
            } catch (e2: IOException) {}
            pool.put(buffer)
            throw e
        }
        try {
            output?.close()
        } catch (e: IOException) {}
        pool.put(buffer)
        return result
    }

    fun onTaskFinished(result: ConnectionOutcome) {
        val flag = if (result.errorCode == 0) 1 else 0
        val client = target as BaseGmsClient<*>
        // protected BaseGmsClient.getScopes and private BaseGmsClient.zzx prevent compiling
        /*
        if (flag != 0) {
            client.getRemoteService(null, client.getScopes())
            return
        }
        val listener = client.zzx
        if (listener != null) {
            listener.onConnectionFailed(result)
        }
        */
    }

    fun getSource2(): Int {
        return (target as ContentInfo).source
    }

    // Bridges a finished Task to a coroutine, checking the exception first. A failed task resumes
    // the continuation with that exception. Otherwise a canceled task cancels the continuation
    // with no cause, and any other task resumes it with its result, which may be null.
    fun onRequestComplete(task: TaskResult<*>) {
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                (target as CancellableContinuation<Any?>).cancel(null)
            } else {
                val continuation = target as CancellableContinuation<Any?>
                val value = task.result
                continuation.resumeWith(Result.success(value))
            }
        } else {
            val continuation = target as CancellableContinuation<Any?>
            continuation.resumeWith(Result.failure(exception))
        }
    }

    // Builds an empty EnumSet for a type such as EnumSet<TimeUnit>, whose first type argument must
    // be a concrete Class. A raw EnumSet, or an EnumSet<T> whose argument is a type variable or
    // wildcard, fails with JsonIOException naming the type.
    fun createEnumSet(): Any {
        val type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        val arg = type.actualTypeArguments[0]
        if (arg !is Class<*>) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        // The element type is erased at runtime; the cast only satisfies the enum bound of noneOf.
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(arg as Class<TimeUnit>)
    }

    // Picks the loader by kind. For kinds 21 and 25 this instance is the fetcher factory, so
    // buildFetcher or build opens the data. Any kind other than 21, 22 and 25 gets an HTTP URL
    // loader that uses target as its model cache, such as the size-25 cache the kind-28
    // constructor creates.
    fun createLoader(registry: LoaderRegistry): Loader<*, *> {
        return when (kind) {
            21 -> AssetLoader(target as AssetManager, this)
            22 -> DataLoader<Any, InputStream>(target as DataConverter)
            25 -> UriLoader(this)
            else -> UrlLoader(target as LoaderCache)
        }
    }

    // On a transport failure, kinds 1 to 3 post the same event type they post for an HTTP error,
    // carrying a failed BaseResults with code -1 and an empty message in place of a result. Other
    // kinds ignore the failure.
    override fun onFailure(call: Call<Any>, t: Throwable) {
        when (kind) {
            1 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(ApproveEditedLogEvent(null, results, (target as ApproveEditedLogBody).isApprove))
            }
            2 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(AddDVIRFinishedEvent(target as AddDVIRBody, null, results))
            }
            3 -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(DeleteDVIREvent((target as DeleteDVIRBody).dvirId, results))
            }
            else -> {}
        }
    }

    // Kinds 1 to 3 stamp the HTTP code onto the parsed body when there is one. A 2xx response then
    // posts the success event on the default bus, and any other response goes down the error path.
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (kind) {
            1 -> {
                val results = response.body() as ApproveEditedLogResults?
                if (results != null) {
                    results.statusCode = response.code()
                }
                val successful = response.isSuccessful
                val body = target as ApproveEditedLogBody
                if (successful) {
                    EventBus.getDefault().post(ApproveEditedLogEvent(results, null, body.isApprove))
                } else {
                    // A Retrofit instance is built on each error response only to obtain a
                    // converter that reads the error body as BaseResults. errorBody() is asserted
                    // non-null, since Retrofit supplies an error body for non-2xx responses.
                    val retrofit: Retrofit = RetrofitClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e: IOException) {
                        // An error body that cannot be read becomes a failure result with the
                        // exception message and status 500, so subscribers still get an event.
                        errorResults = BaseResults(false, 0, e.message)
                        errorResults.statusCode = 500
                    }
                    // The bus for the error event is chosen by getErrorBus from the error result
                    // and the response.
                    RealmHelper.getErrorBus(errorResults, response).post(ApproveEditedLogEvent(null, errorResults, body.isApprove))
                }
            }
            // Follows the same flow as kind 1 with an AddDVIRBody target. The request body is
            // included in the event for both outcomes.
            2 -> {
                val results = response.body() as AddDVIRResults?
                if (results != null) {
                    results.statusCode = response.code()
                }
                val successful = response.isSuccessful
                val body = target as AddDVIRBody
                if (successful) {
                    EventBus.getDefault().post(AddDVIRFinishedEvent(body, results, null))
                } else {
                    val retrofit: Retrofit = RetrofitClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e: IOException) {
                        errorResults = BaseResults(false, 0, e.message)
                        errorResults.statusCode = 500
                    }
                    RealmHelper.getErrorBus(errorResults, response).post(AddDVIRFinishedEvent(body, null, errorResults))
                }
            }
            // Follows the same flow for deletion. Events carry only the dvirId from the
            // DeleteDVIRBody target, and results is null when a 2xx response had no body.
            3 -> {
                val results = response.body() as BaseResults?
                if (results != null) {
                    results.statusCode = response.code()
                }
                val successful = response.isSuccessful
                val body = target as DeleteDVIRBody
                if (successful) {
                    EventBus.getDefault().post(DeleteDVIREvent(body.dvirId, results))
                } else {
                    val retrofit: Retrofit = RetrofitClient.retrofitBuilder.build()
                    val converter: Converter<ResponseBody, BaseResults> =
                        retrofit.responseBodyConverter(BaseResults::class.java, emptyArray())
                    var errorResults: BaseResults?
                    try {
                        val errorBody = response.errorBody()!!
                        errorResults = converter.convert(errorBody)
                    } catch (e: IOException) {
                        errorResults = BaseResults(false, 0, e.message)
                        errorResults.statusCode = 500
                    }
                    RealmHelper.getErrorBus(errorResults, response).post(DeleteDVIREvent(body.dvirId, errorResults))
                }
            }
            else -> {
                // Any other kind clears the stored "invalid_events" set only when the response is
                // 2xx, has a body and that body reports isSuccess. For example, HTTP 200 with
                // isSuccess false, or HTTP 500, leaves the set untouched, and no error is
                // reported.
                val results = response.body() as BaseResults?
                if (response.isSuccessful && results != null && results.isSuccess) {
                    val set = HashSet<String>()
                    (target as PrefsManager).putStringSet("invalid_events", set)
                }
            }
        }
    }

    fun createFactory(): Any {
        // package-private Engine.EngineJobFactory fields and EngineJob constructor prevent compiling
        /*
        val holder = target as JobComponents
        val diskCacheExecutor = holder.diskCacheExecutor as TaskExecutor
        val jobListener = holder.engineJobListener as JobListener
        val resourceListener = holder.resourceListener as ResourceListener
        val sourceExecutor = holder.sourceExecutor as TaskExecutor
        val unlimitedExecutor = holder.sourceUnlimitedExecutor as TaskExecutor
        val animationExecutor = holder.animationExecutor as TaskExecutor
        val pool = holder.pool as InstancePool<LoadJob<*>>
        return LoadJob<Any>(
            diskCacheExecutor,
            sourceExecutor,
            unlimitedExecutor,
            animationExecutor,
            jobListener,
            resourceListener,
            pool
        )
        */
        throw UnsupportedOperationException("Engine.EngineJobFactory's fields are package-private")
    }

    // Used by the AssetLoader that createLoader builds for kind 21 to open an asset path as a
    // ParcelFileDescriptor.
    override fun buildFetcher(manager: AssetManager, path: String): DataFetcher<ParcelFileDescriptor> {
        return FileDescriptorAssetPathFetcher(manager, path)
    }

    // The lock on the target set is held only while it is wrapped. The returned set is a read-only
    // view, so later changes to the underlying HashSet still show through it, and reads through
    // the view take no lock.
    fun getSynchronizedSet(): Set<*> {
        synchronized(target as HashSet<*>) {
            return Collections.unmodifiableSet(target as HashSet<*>)
        }
    }

    // Sends sessionEvent through a transport obtained from the lazily provided factory under a
    // fixed transport name. A new Gson serialises the event to JSON and Kotlin's toByteArray
    // encodes it as UTF-8. The schedule callback takes no action on the outcome.
    fun logSession(sessionEvent: Any) {
        val factory = (target as LazyProvider<*>).get() as DefaultTransportFactory
        val encoding = PayloadEncoding.of("json")
        val transformer = EventTransformer<Any, ByteArray> { Gson().toJson(it).toByteArray() }
        (factory as DefaultTransportFactory).getTransport("FIREBASE_APPQUALITY_SESSION", Any::class.java, encoding, transformer)
            .schedule(TransportEvent.ofData(sessionEvent), ScheduleCallback {})
    }

    fun setException(exception: Exception) {
        val future = target as ResultFuture<*>
        // package-private AbstractResolvableFuture.Failure, ATOMIC_HELPER and complete prevent compiling
        /*
        val failure = FailureValue(exception)
        // The CAS from null succeeds only while the future is still unset. A later setException,
        // or one after another completion, changes nothing and does not run complete again.
        if (BaseFuture.ATOMIC_HELPER.casValue(future, null, failure)) {
            BaseFuture.complete(future)
        }
        */
    }

    // Shows the soft keyboard for the view in target. An ordinary view defers to whatever already
    // has focus in its window, while a text editor, or any view in edit mode, takes focus itself.
    // When nothing has focus, the root's view with a fixed id is used. The keyboard request is
    // posted only if that view's window has focus, so it runs after the current message.
    fun requestFocusAndPost() {
        val view = target as View?
        if (view != null) {
            val focus: View?
            if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
                focus = view.getRootView().findFocus()
            } else {
                view.requestFocus()
                focus = view
            }
            val target2 = focus ?: view.getRootView().findViewById<View>(16908290)
            if (target2 != null && target2.hasWindowFocus()) {
                target2.post { (target2.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(target2, 0) }
            }
        }
    }

    // Kind 12 prints the wrapped ContentInfo inside a ContentInfoCompat label; every other kind
    // uses the default Object form.
    override fun toString(): String {
        return when (kind) {
            12 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    // Kind 9 acquires an unstable client for the provider of uri. The client is null when no
    // provider matches, and close must be called to release it.
    constructor(context: Context, uri: Uri) : this(9, context.contentResolver.acquireUnstableContentProviderClient(uri))

    constructor(info: ContentInfo) : this(12, info)

    constructor(kind: Int, flag: Boolean) : this(kind, null as Any?)

    // Fills target after delegating: kind 23 gets an empty HashMap, kind 28 a model cache of size
    // 25 for the URL loader, and every other kind an empty HashSet, the type getSynchronizedSet
    // casts to.
    constructor(kind: Int) : this(kind, null as Any?) {
        target = when (kind) {
            // private DataUrlLoader.StreamFactory.opener prevents compiling
            /*
            22 -> DataLoader.StreamFactory<Any>().opener
            */
            23 -> HashMap<Any?, Any?>()
            28 -> LoaderCache(25)
            else -> HashSet<Any?>()
        }
    }

    companion object {
        /**
         * Volatile, so an instance stored by one thread is visible to other threads without
         * locking.
         */
        @Volatile @JvmField var sInstance: TaskDispatcher? = null
    }
}
