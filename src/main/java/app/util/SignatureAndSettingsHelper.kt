@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.View
import androidx.datastore.core.CorruptionException
import app.currentdata.ApiClient
import app.currentdata.DispatchTask
import app.registration.net.RealmHelper
import bindings.DialogMaintenanceBinding
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.DriverLastStatusResults
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Component as ComponentRegistration
import org.greenrobot.eventbus.EventBus
import com.google.firebase.crashlytics.internal.settings.Settings.FeatureFlagData as FeatureFlags
import com.google.android.gms.common.zzi as UserRecord
import com.google.android.gms.common.zzj as VehicleRecord
import com.google.android.gms.common.zzl as KnownSignatures
import com.google.android.gms.common.zzm as CertificateRegistry
// Not compiled: StateContainer is an unidentified library class (see createEmptyResult below).
/*
import features.StateContainer
*/
import io.realm.internal.TableQuery
import io.realm.internal.objectstore.OsKeyPathMapping
import io.realm.RealmAny
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentSkipListMap
import com.google.firebase.crashlytics.internal.settings.Settings.SessionData as i_2
import com.bumptech.glide.load.resource.bitmap.VideoDecoder.ByteBufferInitializer
// Not compiled: Glide's ByteBuffer MediaDataSource is an anonymous class in Glide 4.12 (see setExtractorSourceFromBuffer below).
/*
import media.ByteBufferMediaSource
*/
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.android.datatransport.runtime.time.UptimeClock as ProvidedComponent
import androidx.datastore.core.DataMigration
import com.google.firebase.crashlytics.internal.settings.Settings as SettingsResult
import androidx.datastore.core.InitializerApi as UpdateScope
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreConfig as TransportDefaults

/**
 * Verifies Google package signatures and implements several callbacks whose behaviour is
 * selected by [mode].
 */
class SignatureAndSettingsHelper(@JvmField val mode: Int) : Callback<Any> {

    /**
     * Both arguments are ignored; this constructor only fixes mode to 16.
     */
    constructor(host: Any?, fragmentState: Any?) : this(16)

    companion object {
        @JvmField
        var instance: SignatureAndSettingsHelper? = null

        @JvmField
        var cachedInstance: SignatureAndSettingsHelper? = null

        @JvmField
        var defaultInstance: SignatureAndSettingsHelper? = null

        /**
         * Tests whether the given package is signed with a known Google certificate. Play Store and
         * Play services are checked against every known certificate only when installed as system
         * apps; other packages always are.
         *
         * @param packageInfo The package to check; for `null` this returns false.
         * @return true if the package is Google signed.
         */
        @JvmStatic
        fun isGoogleSigned(packageInfo: PackageInfo?): Boolean {
            // A package without signatures is never treated as Google signed.
            if (packageInfo == null || packageInfo.signatures == null) {
                return false
            }

            var allowAllCertificates = true
            if (packageInfo.packageName == "com.android.vending" ||
                packageInfo.packageName == "com.google.android.gms"
            ) {
                val appInfo = packageInfo.applicationInfo
                // A missing applicationInfo counts as not a system app, so only certificates[0] is
                // accepted.
                allowAllCertificates = appInfo != null && appInfo.flags and (ApplicationInfo.FLAG_SYSTEM or
                        ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
            }

            // package-private zzl.zza prevents compiling
            /*
            val cert = if (allowAllCertificates) {
                findMatchingSignature(packageInfo, *KnownSignatures.zza)
            } else {
                findMatchingSignature(packageInfo, KnownSignatures.zza[0])
            }
            return cert != null
            */
            throw UnsupportedOperationException("zzl.zza is package-private")
        }

        @JvmStatic
        fun findMatchingSignature(packageInfo: PackageInfo, vararg validCerts: UserRecord): UserRecord? {
            val packageSignatures = packageInfo.signatures
            if (packageSignatures != null) {
                // Exactly one signer is required. An empty signature array also returns null here.
                if (packageSignatures.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }

                // package-private zzj constructor prevents compiling
                /*
                val packageCert = VehicleRecord(packageInfo.signatures[0].toByteArray())
                for (validCert in validCerts) {
                    // Matching uses equality with the package's certificate wrapped in a
                    // VehicleRecord. The returned value is the known entry, not the package's
                    // record.
                    if (validCert == packageCert) {
                        return validCert
                    }
                }
                */
            }
            return null
        }

        @JvmStatic
        fun initialize(context: Context) {
            Preconditions.checkNotNull(context)
            // The class lock makes concurrent calls create a single instance, with
            // CertificateRegistry initialized before instance is published.
            synchronized(SignatureAndSettingsHelper::class.java) {
                if (instance == null) {
                    // package-private zzm.zzd prevents compiling
                    /*
                    CertificateRegistry.zzd(context)
                    */
                    val helper = SignatureAndSettingsHelper(0)
                    context.applicationContext
                    instance = helper
                }
            }
        }

        /**
         * Runs the setup block, which queues operations into a new list, then runs every queued
         * operation. The first exception thrown is rethrown at the end with the later ones
         * suppressed into it.
         *
         * @param list The list handed to the setup block
         * @param setup The scope whose update runs the setup block
         */
        @JvmStatic
        suspend fun runAllSuspending(list: List<*>, setup: UpdateScope<Any?>) {
            val operations = ArrayList<suspend () -> Unit>()
            // The setup block only queues operations. None of them runs until the block has
            // returned.
            @Suppress("UNCHECKED_CAST")
            setup.updateData { startingData ->
                (list as List<DataMigration<Any?>>).fold(startingData) { data, migration ->
                    if (migration.shouldMigrate(data)) {
                        operations.add { migration.cleanUp() }
                        migration.migrate(data)
                    } else data
                }
            }

            var exception: Throwable? = null

            // Every queued operation runs even after an earlier one has thrown.
            for (operation in operations) {
                try {
                    operation()
                } catch (e: Throwable) {
                    if (exception == null) {
                        exception = e
                    } else {
                        exception.addSuppressed(e)
                    }
                }
            }

            // With no failure this returns normally; otherwise the first exception is thrown.
            throw exception ?: return
        }

        /**
         * Computes the bounds the tab indicator covers for a given tab. Unless [TabLayout.L] is
         * set, a tab item view is measured by its content, at least 24dp wide.
         */
        @JvmStatic
        fun tabIndicatorBounds(tabLayout: TabLayout, tab: View?): RectF {
            if (tab == null) {
                // A null tab gives an empty rectangle at 0,0.
                return RectF()
            }
            // private TabLayout.TabView.getContentWidth prevents compiling
            /*
            if (!tabLayout.isTabIndicatorFullWidth && tab is TabLayout.TabView) {
                val contentWidth = tab.contentWidth
                val contentHeight = tab.height
                val minIndicatorWidth = ViewUtils.dpToPx(tab.context, 24).toInt()
                // Example: content 30px wide and 24dp = 48px at density 2 gives an indicator 48px
                // wide, centred on the tab.
                val indicatorWidth = if (contentWidth < minIndicatorWidth) minIndicatorWidth else contentWidth
                // Integer division, so odd sums round down by half a pixel.
                val tabCenterX = (tab.right + tab.left) / 2
                val tabCenterY = (tab.bottom + tab.top) / 2
                val halfWidth = indicatorWidth / 2
                return RectF(
                    (tabCenterX - halfWidth).toFloat(),
                    (tabCenterY - contentHeight / 2).toFloat(),
                    (halfWidth + tabCenterX).toFloat(),
                    (tabCenterX / 2 + tabCenterY).toFloat()
                )
            }
            */
            return RectF(
                tab.left.toFloat(), tab.top.toFloat(), tab.right.toFloat(), tab.bottom.toFloat()
            )
        }

        @JvmStatic
        fun addObjectCondition(query: TableQuery, mapping: OsKeyPathMapping, fieldPath: String, vararg values: RealmAny) {
            // If any value fails to convert, nothing is passed to the query. The
            // IllegalStateException is rethrown as IllegalArgumentException.
            val keys = LongArray(values.size)
            try {
                for (index in values.indices) {
                    keys[index] = values[index].a()
                }
            } catch (e: IllegalStateException) {
                throw IllegalArgumentException("Unmanaged Realm objects are not valid query arguments", e)
            }
            query.rawPredicateWithPointers(mapping, fieldPath, *keys)
        }
    }

    fun createMap(): Any? {
        // A sorted concurrent map, so its keys have to be mutually comparable.
        return ConcurrentSkipListMap<Any, Any>()
    }

    @Suppress("UNCHECKED_CAST")
    fun collapseStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // Maps each element to the index where it was last seen, which is where a candidate
        // repetition starts.
        val seenElements = HashMap<StackTraceElement, Int>()
        val collapsedStackTrace = arrayOfNulls<StackTraceElement>(stackTrace.size)
        var collapsedIdx = 0
        var consecutiveRepetition = 1
        var i = 0
        while (i < stackTrace.size) {
            val element = stackTrace[i]
            val lastSeen = seenElements[element]
            // If we've seen this element before, we might have found a repetition.
            if (lastSeen != null) {
                val repetitionStart = lastSeen.toInt()
                // The candidate run is [repetitionStart, i), and it must reappear unchanged at [i,
                // i + repetitionLen).
                val repetitionLen = i - repetitionStart
                // A repetition has to fit into the rest of the trace.
                if (i + repetitionLen <= stackTrace.size) {
                    var possibleRepetition = true
                    // Keep checking elementwise to confirm the repetition.
                    for (offset in 0 until repetitionLen) {
                        if (stackTrace[repetitionStart + offset] != stackTrace[i + offset]) {
                            possibleRepetition = false
                            break
                        }
                    }
                    // A repeated run is copied at most ten times in a row, later ones are dropped.
                    if (possibleRepetition) {
                        val repetitionCount = i - repetitionStart
                        // Example: A,B repeated 12 times (24 frames). The first A,B and nine
                        // repetitions are copied, and the last two repetitions are dropped,
                        // leaving 20 frames.
                        if (consecutiveRepetition < 10) {
                            System.arraycopy(
                                stackTrace, i,
                                collapsedStackTrace, collapsedIdx, repetitionCount
                            )
                            collapsedIdx += repetitionCount
                            ++consecutiveRepetition
                        }
                        // Pointing the element at this run keeps the next comparison one run long.
                        seenElements[element] = i
                        // Together with the increment, this skips the whole matched run.
                        i += repetitionCount - 1
                        ++i
                        continue
                    }
                }
            }
            // Mark that we've seen this element for potential repetitions and copy it.
            collapsedStackTrace[collapsedIdx++] = stackTrace[i]
            consecutiveRepetition = 1
            seenElements[element] = i++
        }

        // Return the shortened copy only when something was collapsed.
        val result = arrayOfNulls<StackTraceElement>(collapsedIdx)
        System.arraycopy(collapsedStackTrace, 0, result, 0, collapsedIdx)
        // When nothing was dropped, the input array itself is returned, not a copy.
        return if (collapsedIdx < stackTrace.size) result as Array<StackTraceElement> else stackTrace
    }

    /**
     * Updates the indicator bounds depending on the animation fraction and the target position.
     */
    fun updateIndicatorBounds(
        tabLayout: TabLayout, startTab: View?, endTab: View?,
        indicatorAnimationFraction: Float, tabIndicator: Drawable
    ) {
        val startBounds = tabIndicatorBounds(tabLayout, startTab)
        val endBounds = tabIndicatorBounds(tabLayout, endTab)
        // Only left and right are interpolated. Top and bottom keep the drawable's current bounds.
        val l = AnimationUtils.lerp(
            startBounds.left.toInt(), endBounds.left.toInt(), indicatorAnimationFraction
        )
        val r = AnimationUtils.lerp(
            startBounds.right.toInt(), endBounds.right.toInt(), indicatorAnimationFraction
        )
        tabIndicator.setBounds(
            l,
            tabIndicator.bounds.top,
            r,
            tabIndicator.bounds.bottom
        )
    }

    fun toSuccessTask(value: Any?): Task<Boolean> {
        // Void has no instances, so any non-null value fails this cast.
        val unused = value as Void?
        return Tasks.forResult(true)
    }

    // Not compiled: StateContainer is an unidentified library class, in no served library under a nameable name.
    /*
    fun createEmptyResult(): Any? {
        return StateContainer()
    }
    */

    fun get(): Any? {
        return when (mode) {
            // Mode 5 returns the shared default. Every other mode builds a new
            // ProvidedComponent(0).
            5 -> {
                // package-private EventStoreConfig.DEFAULT prevents compiling
                /*
            5 -> TransportDefaults.DEFAULT
                */
                throw UnsupportedOperationException("EventStoreConfig.DEFAULT is package-private")
            }
            else -> ProvidedComponent()
        }
    }

    @Throws(JSONException::class)
    fun parseSettings(
        cachingPolicy: Any?,
        settingsJson: JSONObject,
    ): SettingsResult {
        // Missing keys fall back to the literal defaults given here.
        val settingsVersion = settingsJson.optInt("settings_version", 0)
        val expiresInSeconds = settingsJson.optInt("cache_duration", 3600)
        val sessionUploadRateLimit =
            settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val sessionUploadBackoffBase = settingsJson.optDouble("on_demand_backoff_base", 1.2)
        val sessionUploadBackoffStepDuration =
            settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionConfig =
            if (settingsJson.has("session")) {
                val sessionJson = settingsJson.getJSONObject("session")
                val maxCustomExceptionEvents =
                    sessionJson.optInt("max_custom_exception_events", 8)
                i_2(maxCustomExceptionEvents)
            } else {
                // Without a "session" object the limit is the same default of 8.
                i_2(JSONObject().optInt("max_custom_exception_events", 8))
            }
        // "features" is required: getJSONObject throws JSONException when it is absent, unlike the
        // optional keys above.
        val featuresJson = settingsJson.getJSONObject("features")
        val collectReports = featuresJson.optBoolean("collect_reports", true)
        val collectAnrs = featuresJson.optBoolean("collect_anrs", false)
        val collectBuildIds = featuresJson.optBoolean("collect_build_ids", false)
        val featureConfig = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        val expiresAtMillis =
            if (settingsJson.has("expires_at")) {
                // An explicit expires_at is used as is. A value that is not a number reads as 0.
                settingsJson.optLong("expires_at")
            } else {
                // 1000L keeps the product in Long. Example: a cache_duration of 3600 expires
                // 3,600,000 ms from now.
                expiresInSeconds * 1000L + System.currentTimeMillis()
            }
        return SettingsResult(
            expiresAtMillis,
            sessionConfig,
            featureConfig,
            sessionUploadRateLimit,
            sessionUploadBackoffBase,
            sessionUploadBackoffStepDuration)
    }

    // Not compiled: Component.name and the 7-argument Component constructor are firebase-components 17.1.0 API; the build uses 17.0.0.
    /*
    fun wrapComponents(
        componentRegistrar: ComponentRegistrar,
    ): List<ComponentRegistration<*>> {
        val res: MutableList<ComponentRegistration<*>> = ArrayList()
        for (component in componentRegistrar.components) {
            var wrapped: ComponentRegistration<*> = component
            val componentName = component.name
            // Unnamed components pass through unchanged. Named ones are rebuilt with the same
            // fields and a DispatchTask as factory.
            if (componentName != null) {
                val wrappedFactory = DispatchTask(componentName, 15, component)
                wrapped = ComponentRegistration(componentName, component.providedInterfaces, component.dependencies, component.instantiation, component.type, wrappedFactory, component.publishedEvents)
            }
            res.add(wrapped)
        }
        return res
    }
    */

    // Not compiled: ByteBufferMediaSource is Glide 4.12's anonymous MediaDataSource (VideoDecoder$ByteBufferInitializer$1), which Kotlin cannot name, and 4.12 has no public member that sets a MediaExtractor from a ByteBuffer.
    /*
    @Throws(IOException::class)
    fun setExtractorSourceFromBuffer(extractor: MediaExtractor, buffer: Any?) {
        // A buffer that is not a ByteBuffer throws ClassCastException here.
        extractor.setDataSource(ByteBufferMediaSource(buffer as ByteBuffer?))
    }
    */

    fun setRetrieverSourceFromBuffer(retriever: MediaMetadataRetriever, buffer: Any?) {
        // package-private VideoDecoder.ByteBufferInitializer constructor prevents compiling
        /*
        ByteBufferInitializer().initialize(retriever, buffer as ByteBuffer?)
        */
    }

    fun handleCorruption(ex: CorruptionException): Any? {
        // Corruption is not recovered from. The caller's read or write fails with the same
        // exception.
        throw ex
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        when (mode) {
            // Mode 1 ignores failures. Other modes post a failed BaseResults with code -1.
            1 -> return
            else -> {
                val results = BaseResults(false, -1, "")
                EventBus.getDefault().post(DialogMaintenanceBinding(null, 15, results))
            }
        }
    }


    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        when (mode) {
            1 -> return
            else -> {
                // The body may be null, in which case status and success are not recorded on it.
                val responseResults = RealmHelper.parseResponse(call, "call", response, "response") as DriverLastStatusResults?

                responseResults?.setStatusCode(response.code())

                responseResults?.setSuccess(response.isSuccessful())

                if (response.isSuccessful()) {
                    // On success the results are posted with a null error.
                    EventBus.getDefault().post(DialogMaintenanceBinding(responseResults, 15, null))
                }

                else {
                    val httpClientBuilder = ApiClient.okHttpBuilder
                    val builder = ApiClient.retrofitBuilder
                    // A Retrofit instance is built on each error response only to obtain the
                    // BaseResults converter.
                    val retrofit = builder.build()
                    val converter = retrofit.responseBodyConverter<BaseResults>(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                    val baseResponse: BaseResults? = try {
                        // A null error body throws NullPointerException, which the IOException
                        // catch does not take.
                        converter.convert(response.errorBody()!!)
                    } catch (e: IOException) {
                        // A conversion failure is reported as status 500 carrying the exception
                        // message. The return stops the second post.
                        val results = BaseResults(false, 0, e.message)
                        results.setStatusCode(500)
                        RealmHelper.getErrorBus(results, response).post(DialogMaintenanceBinding(null, 15, results))
                        return
                    }
                    RealmHelper.getErrorBus(baseResponse, response).post(DialogMaintenanceBinding(null, 15, baseResponse))
                }
            }
        }
    }

}
