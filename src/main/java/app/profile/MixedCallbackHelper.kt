/*
 * Implements a Retrofit callback whose behaviour, like that of several factory methods, is chosen
 * by the constructor's kind. It also holds unrelated helpers for views, media sources, GIF files,
 * package signatures and install-result logging. For network calls, kind 1 ignores both outcomes,
 * while every other kind turns the outcome into a VehiclesFinishedEvent that is posted. The view
 * helpers keep flags and reflection handles in the companion, so a lookup or fallback decided once
 * applies to every instance. The file-level suppression lets the code reach library members that
 * are normally hidden.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.profile

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.AssetFileDescriptor
import android.graphics.Matrix
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentManagerViewModel
import androidx.lifecycle.ViewModel

import app.currentdata.ApiClient
import app.event.ItemBase
import app.event2.VehiclesFinishedEvent
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.VehicleResults

import io.realm.Realm

import com.bumptech.glide.load.Options as DailyLog
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.util.ByteBufferUtil
import com.google.gson.internal.LinkedTreeMap

import org.greenrobot.eventbus.EventBus
import com.google.firebase.crashlytics.internal.settings.Settings.SessionData as Capabilities
import com.google.firebase.crashlytics.internal.settings.Settings.FeatureFlagData as FeatureFlags
import androidx.core.provider.FontsContractCompat.FontInfo as BoundsRecord
import androidx.loader.app.LoaderManagerImpl.LoaderViewModel
import com.google.android.datatransport.runtime.time.WallTimeClock as ThreadConfig
import model.MaintenanceItem
import com.google.firebase.crashlytics.internal.settings.Settings as EncoderOptions

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.logging.Level

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MixedCallbackHelper(val kind: Int) :
    Callback<Any> {
    /**
     * Writes to standard output, not Logcat; a null level or message prints as the text null.
     */
    fun log(level: Level?, message: String?) {
        println("[$level] $message")
    }

    /**
     * Every branch throws UnsupportedOperationException, so any call, including one through the
     * two-argument overload, fails; kind 14 only changes the message.
     */
    fun createFactory(modelClass: Class<*>): ViewModel =
        when (kind) {
            14 -> {
                // package-private FragmentManagerViewModel constructor prevents compiling
                /*
                FragmentManagerViewModel(true)
                */
                throw UnsupportedOperationException("the FragmentManagerViewModel constructor is package-private")
            }
            else -> {
                // package-private LoaderManagerImpl.LoaderViewModel constructor prevents compiling
                /*
                LoaderViewModel()
                */
                throw UnsupportedOperationException("the LoaderViewModel constructor is package-private")
            }
        }

    /**
     * Creates a view model for the given class; the extras are not used.
     *
     * @param modelClass the class of the view model
     * @param extras the extras associated with the creation request
     * @return a new view model
     */
    fun createFactory(
        modelClass: Class<*>,
        extras: Any?,
    ): ViewModel =
        when (kind) {
            // Both branches delegate to the one-argument form and so throw in the same way.
            14 -> {
                createFactory(modelClass)
            }
            else -> {
                createFactory(modelClass)
            }
        }

    /**
     * Request an empty container
     *
     * @return the container
     */
    fun createContainer(): Any =
        when (kind) {
            // Kind 7 yields an ArrayList, and every other kind yields Gson's LinkedTreeMap, which
            // clearList cannot accept.
            7 -> {
                ArrayList<Any>()
            }
            else -> {
                LinkedTreeMap<Any, Any>()
            }
        }

    /**
     * Accepts only a List; passing the map from createContainer fails the cast with
     * ClassCastException.
     */
    fun clearList(list: Any) {
        (list as MutableList<*>).clear()
    }

    fun setDataSource(
        retriever: MediaMetadataRetriever,
        source: Any,
    ) {
        // The source must be an AssetFileDescriptor. Its offset and length limit reading to that
        // slice of the underlying file.
        val afd = source as AssetFileDescriptor
        retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
    }

    @Throws(IOException::class)
    fun setExtractorDataSource(
        extractor: MediaExtractor,
        source: Any,
    ) {
        // Uses the same cast and slice as setDataSource; an IOException from the extractor
        // propagates to the caller.
        val afd = source as AssetFileDescriptor
        extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
    }

    fun onInstallResult(
        resultCode: Int,
        data: Serializable?,
    ) {
        // Maps the result code to its name; code 9 and any unlisted code give an empty message.
        val msg =
            when (resultCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Codes 6, 7 and 8 are logged as errors with data as the throwable. In those cases data
        // must be a Throwable or null, or the cast throws ClassCastException.
        if (resultCode == 6 ||
            resultCode == 7 ||
            resultCode == 8
        ) {
            Log.e("ProfileInstaller", msg, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", msg)
        }
    }

    fun onCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Returns the value provided for this kind.
     *
     * @return a new or constant instance
     */
    fun get(): Any =
        when (kind) {
            // Kind 5 returns the same constant string on every call, while other kinds return a
            // new WallTimeClock each time.
            5 -> {
                "com.google.android.datatransport.events"
            }
            else -> {
                ThreadConfig()
            }
        }

    /**
     * Builds the settings through createPolicy, so each call yields a fresh object expiring one
     * hour after the call.
     */
    fun buildConfig(
        timeProvider: Any?,
        json: JSONObject,
    ): EncoderOptions = createPolicy(timeProvider)

    fun encodeGifToFile(
        drawable: Any,
        file: File,
        options: DailyLog,
    ): Boolean {
        // The drawable must be a Glide Resource wrapping a GifDrawable; any other type fails the
        // cast.
        val gif = (drawable as Resource<*>).get() as GifDrawable
        // A read-only duplicate has its own position, so writing it out leaves the drawable's
        // buffer position and contents untouched.
        val gifDrawableBuffer = gif.buffer.asReadOnlyBuffer()
        // Returns false instead of throwing on IOException, and logs a warning only when the
        // GifEncoder tag is loggable at WARN.
        return try {
            ByteBufferUtil.toFile(gifDrawableBuffer, file)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    fun logWithThrowable(
        level: Level?,
        message: String,
        throwable: Throwable?,
    ) {
        // Prints the message first and then requires a non-null throwable; a null one throws
        // NullPointerException after the message line is written.
        java.lang.System.out.println("[$level] $message")
        throwable!!.printStackTrace(java.lang.System.out)
    }

    /**
     * Returns 1 for every options value.
     */
    fun getPriority(options: DailyLog): Int = 1

    /**
     * Invoked when a network exception occurred talking to the server or when an unexpected
     * exception occurred creating the request or processing the response.
     */
    override fun onFailure(
        call: Call<Any>,
        t: Throwable,
    ) {
        // Kind 1 swallows the failure. Other kinds post an event with no vehicle results and a
        // BaseResults built from false, -1 and an empty message, so listeners get a result for
        // each failed call.
        when (kind) {
            1 -> {
            }
            else -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(VehiclesFinishedEvent(null, results))
            }
        }
    }

    /**
     * Invoked for a response from the server. This is invoked for all successful HTTP responses
     * from the server (regardless of status code). Meaning, this includes responses with error
     * status codes like 4xx and 5xx.
     */
    override fun onResponse(
        call: Call<Any>,
        response: Response<Any>,
    ) {
        // Kind 1 ignores the response entirely.
        when (kind) {
            1 -> {
            }
            else -> {
                // The parsed body is cast to VehicleResults and may be null; the HTTP code is
                // copied onto it only when it is present.
                val results = RealmHelper.parseResponse(call, "call", response, "response") as VehicleResults?

                results?.statusCode = response.code()
                // isSuccessful means a 2xx code; the event then carries the parsed results and no
                // error object.
                if (response.isSuccessful) {
                    EventBus.getDefault().post(VehiclesFinishedEvent(results, null))
                } else {
                    // A Retrofit instance is built from ApiClient.retrofitBuilder on each error
                    // response, to get a converter that parses the error body as BaseResults.
                    val retrofit =
                        ApiClient.okHttpBuilder.let {
                            ApiClient.retrofitBuilder.build()
                        }
                    val converter =
                        retrofit!!.responseBodyConverter<BaseResults>(
                            BaseResults::class.java,
                            emptyArray(),
                        )
                    var errors: BaseResults?
                    try {
                        // If conversion throws IOException, a BaseResults holding the exception
                        // message and status code 500 is used instead, so an error event is still
                        // posted.
                        errors = converter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        errors = BaseResults(false, 0, e.message)
                        errors.statusCode = 500
                    }
                    // Post the parsed error result.
                    RealmHelper.getErrorBus(errors, response).post(VehiclesFinishedEvent(null, errors))
                }
            }
        }
    }

    /**
     * Returns the transition alpha of a view, falling back to its plain alpha.
     */
    fun getTransitionAlpha(view: View): Float =
        if (transformsAvailable) {
            try {
                view.transitionAlpha
            } catch (e: NoSuchMethodError) {
                // The first NoSuchMethodError clears the companion's transformsAvailable. From
                // then on, this method and setTransitionAlpha use plain alpha for every instance.
                transformsAvailable = false
                view.alpha
            }
        } else {
            view.alpha
        }

    /**
     * Returns the int value held by a [BoundsRecord].
     */
    fun getLeft(view: Any): Int = (view as BoundsRecord).weight

    /**
     * Returns the boolean value held by a [BoundsRecord].
     */
    fun getTop(view: Any):
        Boolean = (view as BoundsRecord).isItalic

    /**
     * Sets the frame of a view through the hidden setFrame method. Does not affect its
     * LayoutParams.
     */
    fun setViewFrame(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // The reflective lookup runs at most once. setFrameFetched becomes true even when the
        // lookup fails, so a missing method is never looked up again and later calls do nothing.
        if (!setFrameFetched) {
            fetchSetFrameMethod()
        }
        if (setFrameMethod != null) {
            // IllegalAccessException is ignored, while an exception thrown inside setFrame is
            // unwrapped and rethrown as a RuntimeException carrying its cause.
            try {
                setFrameMethod?.invoke(view, left, top, right, bottom)
            } catch (e: IllegalAccessException) {
                // Do nothing
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e.cause)
            }
        }
    }

    /**
     * Sets the transition alpha of a view, falling back to its plain alpha.
     */
    fun setTransitionAlpha(
        view: View,
        alpha: Float,
    ) {
        if (transformsAvailable) {
            try {
                view.transitionAlpha = alpha
            } catch (e: NoSuchMethodError) {
                transformsAvailable = false
                view.alpha = alpha
            }
        } else {
            view.alpha = alpha
        }
    }

    fun setViewVisibility(
        view: View,
        visibility: Int,
    ) {
        // The field lookup runs once and is shared through the companion; if the field is absent,
        // the call does nothing.
        if (!viewFlagsFetched) {
            fetchViewFlagsField()
        }
        // Replaces the visibility bits of the hidden mViewFlags field.
        viewFlagsField?.let {
            try {
                val mViewFlags = it.getInt(view)
                // The bits in 0xc are cleared and visibility is ORed in, keeping all other flag
                // bits. For example, flags 0x1C with visibility 4 give (0x1C and not 0xC) or 4 =
                // 0x14.
                it.setInt(view, visibility or (mViewFlags and 0xc.inv()))
            } catch (e: IllegalAccessException) {
                // Do nothing
            }
        }
    }

    fun transformMatrixToGlobal(
        view: View,
        matrix: Matrix,
    ) {
        // On a missing method, the matrix is left unchanged and matrixTransformAvailable stays
        // false for all later calls and instances.
        if (matrixTransformAvailable) {
            try {
                view.transformMatrixToGlobal(
                    matrix,
                )
            } catch (e: NoSuchMethodError) {
                matrixTransformAvailable = false
            }
        }
    }

    fun transformMatrixToLocal(
        view: View,
        matrix: Matrix,
    ) {
        // Uses its own flag, so a failure here does not affect transformMatrixToGlobal.
        if (inverseMatrixAvailable) {
            try {
                view.transformMatrixToLocal(
                    matrix,
                )
            } catch (e: NoSuchMethodError) {
                inverseMatrixAvailable = false
            }
        }
    }

    /**
     * Throws NameNotFoundException when the package is not installed; the array comes from the
     * PackageInfo fetched with GET_SIGNATURES.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(
        packageManager: PackageManager,
        packageName: String,
    ): Array<out Signature?>? =
        packageManager
            .getPackageInfo(
                packageName,
                PackageManager
                    .GET_SIGNATURES,
            ).signatures

    companion object {
        @Volatile
        var INSTANCE: MixedCallbackHelper? = null

        /**
         * Returns a new settings object on each call; its first argument is the current time plus
         * 3,600,000 ms, and the rest are fixed values.
         */
        fun createPolicy(ctx: Any?): EncoderOptions {
            val device = Capabilities(8)
            val network = FeatureFlags(true, false, false)
            return EncoderOptions(
                System.currentTimeMillis() + 3600000,
                device,
                network,
                10.0,
                1.2,
                60,
            )
        }

        /**
         * Copies every ItemBase in the Realm into a MaintenanceItem, passing endTime, description,
         * name and startTime in that order; with no stored items, the list is empty.
         */
        fun queryLocations(realm: Realm): ArrayList<MaintenanceItem> {
            val list = ArrayList<MaintenanceItem>()
            val location = realm.where(ItemBase::class.java).findAll()
            if (location.isNotEmpty()) {
                location.forEach {
                    list.add(MaintenanceItem(it.endTime, it.description, it.name, it.startTime))
                }
            }
            return list
        }

        /**
         * Cached handle for View.setFrame, shared by all instances and filled by
         * fetchSetFrameMethod.
         */
        var setFrameMethod: Method? = null
        /**
         * Set after the first lookup attempt whatever its outcome, so setViewFrame never retries
         * the lookup.
         */
        var setFrameFetched: Boolean = false
        private fun fetchSetFrameMethod() {
            try {
                setFrameMethod =
                    (
                        View::class.java.getDeclaredMethod(
                            "setFrame",
                            Integer.TYPE,
                            Integer.TYPE,
                            Integer.TYPE,
                            Integer.TYPE,
                        )
                    )
                // Making the method accessible lets invoke reach it although it is not public.
                setFrameMethod?.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Log.i("ViewUtilsApi19", "Failed to retrieve setFrame method", e)
            }
            setFrameFetched = true
        }

        /**
         * Starts true and only ever changes to false, after the first NoSuchMethodError from
         * either transition-alpha call.
         */
        var transformsAvailable = true
        /**
         * Cached mViewFlags field used by setViewVisibility; it stays null when the lookup fails.
         */
        var viewFlagsField: Field? = null
        /**
         * Set after the first lookup attempt, so a failed lookup is not repeated.
         */
        var viewFlagsFetched: Boolean = false
        private fun fetchViewFlagsField() {
            try {
                viewFlagsField =
                    View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField?.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }

            viewFlagsFetched = true
        }

        /**
         * These are separate one-way flags for the two matrix transforms, and each is cleared by
         * its own first NoSuchMethodError.
         */
        var matrixTransformAvailable = true
        var inverseMatrixAvailable = true
    }
}
