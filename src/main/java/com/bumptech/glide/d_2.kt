package com.bumptech.glide

import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout

import animation.AnimatedDrawable
import animation.AnimationBufferDecoder
import animation.AnimationStreamDecoder

import awaiting.AwaitContinuation

import calls.CommonCalls

import callbacks.MultiCallback

import colors.ColorMath

import com.braneto.gooddealgps.network.retrofit.model.FuelModel
import com.braneto.gooddealgps.ui.activities.DispatchActivity

import compat.ContextSupport

import components.MultiComponent

import continuations.CreatableResumable
import continuations.InterceptableResumable

import conversion.BytesTranscoder

import core.StateCallbacks

import coroutines.DispatcherHolder
import coroutines.ScopeFactory
import coroutines.ScopeJob
import coroutines.SuspendContinuation

import coroutinestart.ContextStart
import coroutinestart.PlainStart

import datastore.DefaultSetup
import datastore.StoreDelegate

import decoders.AlternateBitmapDecoder
import decoders.BitmapFileEncoder
import decoders.BitmapSampler
import decoders.FrameBitmapDecoder
import decoders.HeaderParser
import decoders.MediaFrameDecoder
import decoders.PassThroughDecoder
import decoders.PrefsHolder
import decoders.SampledBitmapDecoder
import decoders.SecondaryHeaderParser
import decoders.WrappingDecoder

import decoding.DecodeStep

import dialog.DialogBuilder
import dialog.FontEntry

import dialogs.DutyHoursFragment
import dialogs.IndexedClickListener
import dialogs.TimeDialogFragment
import dialogs.UpdateCounterListener

import drawable.AnimatedImageDecoder
import drawable.UriDrawableDecoder

import drawing.FontStyleReader
import drawing.ShapePath

import executors.DirectExecutorHolder

import factories.IndexedFactory

import fontres.FontFamilyEntry

import fonts.TempFiles

import frames.ByteBufferFrameSource

import gif.FrameSequence

import io.realm.T_2
import io.realm.internal.objectstore.OsKeyPathMapping
import io.realm.w_2
import io.realm.y_2

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import json.JsonMapper

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

import listeners.ActivityActionListener
import listeners.ContextActionListener
import listeners.DialogActionListener

import loaders.ContentLoaderFactory
import loaders.ContextLoaderFactory
import loaders.FileLoaderFactory
import loaders.LoaderFactory
import loaders.ResourceLoaderFactory
import loaders.ResourcesComponent
import loaders.UrlModel

import logging.LogCalls

import mediastore.MediaStoreLoaderFactory

import metadata.MetadataTable

import modelloaders.ContextModelFactory

import models.DailyLog
import models.DiagnosticEvent
import models.DutyEvent
import app.event.LogEntry
import app.event.Vehicle
import models.VehicleRecord

import rewind.RewinderFactory

import session.ActivityPreparer

import snackbar.ActionClickListener
import snackbar.TopSnackbar

import startup.StartupCalls

import strings.StringChecks

import support.CombinedComponent

import tasks.PendingTask

import textcompat.TextViewApi23
import textcompat.TextViewApi24
import textcompat.TextViewApi28
import textcompat.WrappedActionModeCallback

import textlayout.TextParams

import tooltip.TooltipApi26
import tooltip.TooltipHandler

import transcoding.DrawableToBytes

import types.ContextClickListener
import types.FuelListToken
import types.LongListToken

import ui.CompatActivity
import ui.CompatDialog
import ui.DialogParams

abstract class d_2 : StateCallbacks {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(i: Int)

    override fun onBegin() {}

    override fun onEnd() {}

    open fun h(): Boolean {
        return false
    }

    open fun m0() {}

    open fun n(context: Context, inputStream: InputStream): Typeface? {
        // Without a temp file the result is null, and the stream is never read.
        val file = TempFiles.createTempFile(context) ?: return null
        try {
            if (!TempFiles.copyStream(file, inputStream)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            // The temp file is removed on every path, including after a successful load. A
            // RuntimeException from Typeface creation becomes null.
            file.delete()
        }
    }

    open fun o(context: Context, resources: Resources, resourceId: Int, path: String?, style: Int): Typeface? {
        val file = TempFiles.createTempFile(context) ?: return null
        try {
            // Same flow as n, with the font bytes copied from the resource instead of a stream.
            if (!TempFiles.copyResource(file, resources, resourceId)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    // Picks the entry closest to the requested weight (bit 0: bold) and italic flag (bit 1).
    open fun r(fontEntries: Array<FontEntry>, style: Int): FontEntry? {
        val styleReader = FontStyleReader(3)
        val weight = if ((style and 1) == 0) 400 else 700
        val italic = (style and 2) != 0
        var best: FontEntry? = null
        var bestScore = Int.MAX_VALUE
        for (entry in fontEntries) {
            // Weight distance counts double and an italic mismatch adds only 1, so weight
            // dominates. With style 1 (target 700, upright), an upright 600 scores 200 and an
            // italic 700 scores 1, so the italic 700 wins.
            val score = Math.abs(styleReader.weightOf(entry) - weight) * 2 +
                    (if (styleReader.isItalic(entry) == italic) 0 else 1)
            // The strict comparison keeps the earliest entry on a tie. An empty array returns
            // null.
            if (best == null || bestScore > score) {
                best = entry
                bestScore = score
            }
        }
        return best
    }

    abstract fun A0()

    abstract fun C0()

    abstract fun l(context: Context, entry: FontFamilyEntry, resources: Resources, style: Int): Typeface?

    abstract fun m(context: Context, fontEntries: Array<FontEntry>, style: Int): Typeface?

    abstract fun y(path: ShapePath, x: Float, y: Float)

    companion object {

        @JvmStatic
        fun A(context: Context, stateName: String): String {
            // Names of two characters or fewer return an empty string, not the input.
            if (stateName.length > 2) {
                val stateNames =
                    context.getResources().getStringArray(2130903045)
                val countryCodes =
                    context.getResources().getStringArray(2130903044)
                val length = stateNames.size
                // stateNames and countryCodes are parallel arrays: a match at index i returns
                // countryCodes[i], so the second array must be at least as long as the first. An
                // unmatched name is returned unchanged.
                for (index in 0..<length) {
                    if (stateName == stateNames[index]) {
                        return countryCodes[index]
                    }
                }
                return stateName
            } else {
                return ""
            }
        }

        @JvmStatic
        fun B(textView: TextView): TextParams {
            // From API 28 the platform supplies the parameters directly; below that they are
            // rebuilt from the view.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return TextParams(TextViewApi28.getTextMetricsParams(textView))
            }

            // The paint is copied so that later changes to the view's paint do not alter the
            // returned parameters.
            val textPaint = TextPaint(textView.getPaint())
            var breakStrategy: Int
            var hyphenationFrequency: Int
            // These defaults survive only below API 23, where both are 0. From 23 they are
            // overwritten just below by the view's own values.
            if (Build.VERSION.SDK_INT >= 23) {
                breakStrategy = 1
                hyphenationFrequency = 1
            } else {
                breakStrategy = 0
                hyphenationFrequency = 0
            }
            if (sdk >= 23) {
                breakStrategy = TextViewApi23.getBreakStrategy(textView)
                hyphenationFrequency = TextViewApi23.getHyphenationFrequency(textView)
            }

            val heuristic: TextDirectionHeuristic
            // Password fields always lay out left to right, whatever the text or locale.
            if (textView.getTransformationMethod() is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else if (sdk >= 28 &&
                (textView.inputType and 15) == 3
            ) {
                // For phone-class input on API 28 and up, direction comes from the first digit
                // string of the text locale. Directionality 1 or 2 selects RTL; anything else
                // selects LTR.
                val directionality =
                    Character.getDirectionality(
                        TextViewApi28.getDigitStrings(TextViewApi24.getSymbols(textView.getTextLocale()))[0].codePointAt(0)
                    )
                if (directionality.toInt() != 1 &&
                    directionality.toInt() != 2
                ) {
                    heuristic = TextDirectionHeuristics.LTR
                } else {
                    heuristic = TextDirectionHeuristics.RTL
                }
            } else {
                // Text direction values 2 to 7 map one to one onto the heuristics below. Any other
                // value falls back to first-strong, starting from the layout direction.
                val isRtl = textView.getLayoutDirection() == 1
                when (textView.getTextDirection()) {
                    2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> heuristic = TextDirectionHeuristics.LTR
                    4 -> heuristic = TextDirectionHeuristics.RTL
                    5 -> heuristic = TextDirectionHeuristics.LOCALE
                    6 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
                    7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> heuristic =
                        if (isRtl) {
                            TextDirectionHeuristics.FIRSTSTRONG_RTL
                        } else {
                            TextDirectionHeuristics.FIRSTSTRONG_LTR
                        }
                }
            }
            return TextParams(textPaint, heuristic, breakStrategy, hyphenationFrequency)
        }

        @JvmStatic
        fun B0(context: Context, enable: Boolean) {
            // The beep plays before the dialog is built.
            P()
            val builder: DialogBuilder
            // enable picks only the title and message pair. Theme, icon and both buttons are the
            // same in either case, and the positive listener also receives enable.
            if (enable) {
                builder = DialogBuilder(context, 2131952169)
                val string: String =
                    context.getString(2131886719)

                val params = builder.params as DialogParams
                params.title = string
                params.iconId = 2131230977

                params.message = context.getString(2131886703)
            } else {
                builder = DialogBuilder(context, 2131952169)
                val string: String =
                    context.getString(2131886317)

                val params = builder.params as DialogParams
                params.title = string
                params.iconId = 2131230977

                params.message = context.getString(2131886303)
            }

            builder.setPositiveText(context.getString(2131886972), DialogActionListener(3, context, enable))
            builder.setNegativeText(context.getString(2131886186), IndexedClickListener(13))

            builder.create().show()
        }

        @JvmStatic
        fun C(context: Context): MutableList<Long>? {
            val mapper = JsonMapper()

            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val string =
                sharedPreferences.getString("un_deleted_fuel_cost", "")

            // A missing or empty preference gives null, not an empty list; callers substitute one
            // with ?:.
            return if (string != null && string.length != 0) {
                mapper.fromJson(string, LongListToken().type) as MutableList<Long>?
            } else {
                null
            }
        }

        @JvmStatic
        fun D(context: Context, index: Int): FuelModel? {
            val list: MutableList<FuelModel> = E(context) ?: run { ArrayList() }
            // Returns null when nothing is stored or when index is at or past the end. index is
            // expected to be non-negative.
            if (list.size > 0 && index < list.size) {
                return list[index]
            } else {
                return null
            }
        }

        @JvmStatic
        fun D0(callback: ActionMode.Callback?): ActionMode.Callback? {
            // Unwrapping happens only on API 26 and up; on older versions a wrapper is returned as
            // is.
            return if ((callback is WrappedActionModeCallback) && Build.VERSION.SDK_INT >= 26) callback.wrapped else callback
        }

        @JvmStatic
        fun E(context: Context): MutableList<FuelModel>? {
            val mapper = JsonMapper()
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val string =
                sharedPreferences.getString("unsent_fuel_cost", "")

            return if (string != null && string.length != 0) {
                mapper.fromJson(string, FuelListToken().type) as MutableList<FuelModel>?
            } else {
                null
            }
        }

        @JvmStatic
        fun E0(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
            // Wrapping happens only on API 26 and 27. Null and already wrapped callbacks are
            // returned unchanged, so a callback is never wrapped twice.
            return if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || callback is WrappedActionModeCallback || callback == null) {
                callback
            } else {
                WrappedActionModeCallback(callback, textView)
            }
        }

        @JvmStatic
        fun F(continuation: Continuation<Any?>): Continuation<Any?> {
            var result = continuation
            // Falls back to the given continuation when it is not InterceptableResumable or when
            // intercepted() yields null.
            val impl: InterceptableResumable? = continuation as? InterceptableResumable
            if (impl != null) {
                val intercepted = impl.intercepted()
                if (intercepted != null) {
                    result = intercepted
                }
            }
            return result
        }

        // True when the colour's relative luminance (Y of its XYZ form) is above 50%.
        @JvmStatic
        fun G(color: Int): Boolean {
            // A colour of 0 returns false without any computation. For every other colour, alpha
            // is ignored.
            if (color != 0) {
                // The scratch array is held per thread, so concurrent calls never share it and
                // repeated calls on one thread do not allocate.
                val threadLocal = ColorMath.TEMP_VALUES
                var outXyz = threadLocal.get() as DoubleArray?
                if (outXyz == null) {
                    outXyz = DoubleArray(3)
                    threadLocal.set(outXyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (outXyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                // Each sRGB channel is linearised: values under 0.04045 are divided by 12.92, and
                // the rest use the 2.4 power curve.
                val sr = red / 255.0
                val linearRed = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                val sg = green / 255.0
                val linearGreen = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                val sb = blue / 255.0
                val linearBlue = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
                outXyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0
                outXyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0
                outXyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0
                // Only Y (index 1) decides the result. White gives 1.0 per channel and Y = 100, so
                // true. Mid grey 0x808080 gives 128/255 = 0.502, linear about 0.216, Y about 21.6,
                // so false.
                if (outXyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun H(realmDB: w_2, userId: String): Boolean {
            val query = realmDB.d0(DailyLog::class.java)
            query.e("userId", userId)
            query.b("syncDVIR", false)
            return query.g() != null
        }

        @JvmStatic
        fun I(realmDB: w_2, userId: String): Boolean {
            val query = realmDB.d0(DailyLog::class.java)
            query.e("userId", userId)
            query.b("syncEvents", false)
            return query.g() != null
        }

        @JvmStatic
        fun J(realmDB: w_2, userId: String): Boolean {
            val query = realmDB.d0(DailyLog::class.java)
            query.e("userId", userId)
            query.b("syncForm", false)
            return query.g() != null
        }

        @JvmStatic
        fun K(uri: Uri?): Boolean {
            // Both the content scheme and the MediaStore authority must match. A null uri gives
            // false.
            return uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme && MediaStore.AUTHORITY == uri.authority
        }

        @JvmStatic
        fun L(context: Context?): Boolean {
            if (context != null) {
                // A null context counts as offline.
                val systemService = context.getSystemService("connectivity")

                val connectivityManager = systemService as ConnectivityManager
                // From API 23 the active network's capabilities are checked; older versions use
                // the NetworkInfo type. Either way, only the three listed transports or types
                // count as connected, and no reachability test is made.
                if (Build.VERSION.SDK_INT >= 23) {
                    val activeNetwork =
                        connectivityManager.getActiveNetwork() ?: return false
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                    if (!networkCapabilities.hasTransport(1) &&
                        !networkCapabilities.hasTransport(0) &&
                        !networkCapabilities.hasTransport(3)
                    ) {
                        return false
                    }
                } else {
                    val activeNetworkInfo = connectivityManager.getActiveNetworkInfo() ?: return false
                    val type = activeNetworkInfo.getType()
                    if (type != 0 && type != 1 && type != 9) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun M(fraction: Float, background: Int, foreground: Int): Int {
            // The foreground's own alpha is scaled by fraction before compositing over background.
            // Fraction 0.5 on an opaque foreground gives alpha round(127.5) = 128.
            return ColorMath.composite(ColorMath.withAlpha(foreground, Math.round(fraction * Color.alpha(foreground))), background)
        }

        @JvmStatic
        fun N(context: Context?) {
            if (context != null) {
                val sharedPreferences = context.getSharedPreferences(
                    "default_app_prefs", 0
                )
                // The two kept values are read from the preferences before the editor wipes every
                // key.
                val edit = sharedPreferences.edit()
                val string =
                    sharedPreferences.getString("firebase_registration_id", "")

                val showNewFeatures =
                    sharedPreferences.getBoolean("show_new_app_features", true)

                // SharedPreferences.Editor applies clear() before any put, whatever the call
                // order, so the two values written next survive the wipe.
                edit.clear()
                edit.putString("firebase_registration_id", string)
                edit.putBoolean("show_new_app_features", showNewFeatures)
                edit.apply()
                // After the reset, l0 restarts the app at DispatchActivity.
                l0(context)
            }
        }

        @JvmStatic
        fun O(activity: CompatActivity?, prefs: PrefsHolder) {
            if (activity != null) {
                // An empty saved login, an empty saved session or an expired session resets the
                // preferences and restarts. Only a complete, unexpired session goes on to
                // DispatchActivity. A null activity does nothing.
                if (prefs.getSavedLogin().length <= 0 || prefs.getSavedSession().length <= 0 || prefs.isSessionExpired()) {
                    N(activity)
                } else {
                    ActivityPreparer.prepare(activity)
                    val intent = Intent(activity, DispatchActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }

        @JvmStatic
        fun P() {
            try {
                // Any failure creating the generator or playing the tone is swallowed, so callers
                // never fail because of the beep.
                val toneGenerator = ToneGenerator(3, 100)
                toneGenerator.startTone(44, 500)
            } catch (e: Exception) {
                // The beep is optional; playback failures are ignored.
            }
        }

        @JvmStatic
        fun Q(
            date: String?,
            totalOnDutyHours: String,
            onDutyHours: String,
            drvHours: String,
            totalOffDutyHours: String,
            offDutyHours: String,
            sbHours: String,
            hasRestart: Boolean,
            restartHours: Int,
            restartTime: String?,
            typeOfException: Int
        ): DutyHoursFragment {
            val fragment = DutyHoursFragment()
            val bundle = Bundle()
            // The fragment finds these values only under these exact keys. date and restartTime
            // may be null.
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_DATE", date)
            bundle.putString(
                "com.braneto.gooddeal.gps.EXTRA_TOTAL_ON_DUTY_HOURS",
                totalOnDutyHours
            )
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_ON_DUTY_HOURS", onDutyHours)
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_DRV_HOURS", drvHours)
            bundle.putString(
                "com.braneto.gooddeal.gps.EXTRA_TOTAL_OFF_DUTY_HOURS",
                totalOffDutyHours
            )
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_OFF_DUTY_HOURS", offDutyHours)
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_SB_HOURS", sbHours)
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_HAS_RESTART", hasRestart)
            bundle.putInt("com.braneto.gooddeal.gps.EXTRA_RESTART_HOURS", restartHours)
            bundle.putString("com.braneto.gooddeal.gps.EXTRA_RESTART_TIME", restartTime)
            bundle.putInt("com.braneto.gooddeal.gps.EXTRA_TYPE_OF_EXCEPTION", typeOfException)
            fragment.U(bundle)
            return fragment
        }

        @JvmStatic
        fun R(context: Context): w_2 {
            try {
                // If the first call throws IllegalStateException, StartupCalls.initRealm runs and
                // the call is retried once. A second failure propagates to the caller.
                return w_2.Z()
            } catch (e: IllegalStateException) {
                StartupCalls.initRealm(context)
                return w_2.Z()
            }
        }

        @JvmStatic
        fun S(message: String?, appCompatActivity: CompatActivity) {
            val builder = DialogBuilder(appCompatActivity)
            val params = builder.params as DialogParams
            params.iconId = 2131230977
            params.title = appCompatActivity.getString(2131887048)
            params.message = message
            builder.setPositiveRes(2131887049, ActivityActionListener(10, appCompatActivity))
            builder.setNegativeRes(2131886186, DialogActionListener(2, appCompatActivity, true))
            val dialog = builder.create()
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dialog.setCancelable(false)
            dialog.show()
        }

        @JvmStatic
        fun T(
            context: Context,
            title: String,
            message: String
        ): CompatDialog {
            val builder = DialogBuilder(context, 2131952169)
            val params = builder.params as DialogParams
            params.iconId = 2131230977
            params.title = title
            params.message = message
            builder.setPositiveRes(2131886874, IndexedClickListener(19))
            val dialog = builder.create()
            // Cancelable, and returned so the caller can also dismiss it.
            dialog.setCancelable(true)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun U(name: String, callback: MultiCallback): StoreDelegate {
            val setup = DefaultSetup.INSTANCE
            val dispatcher = DispatcherHolder.ioDispatcher
            // Each call makes a new job, so stores created here never share one job.
            val job = ScopeJob(null)
            val scope = ScopeFactory.create(StartupCalls.combineContexts(dispatcher, job))
            return StoreDelegate(name, callback, setup, scope)
        }

        // Locates the "meta" table of a font file and reads the emoji metadata root from it.
        @Throws(IOException::class)
        @JvmStatic
        fun V(byteBuffer: MappedByteBuffer): MetadataTable {
            // duplicate() gives an independent position and byte order over the same bytes, so the
            // caller's buffer keeps its own position and order while this method seeks and
            // switches endianness.
            val buffer: ByteBuffer = byteBuffer.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)

            (buffer as Buffer).position(buffer.position() + 4)

            // The OpenType offset table opens with a 4-byte sfnt version, skipped above. numTables
            // is read as an unsigned 16-bit value, and a count above 100 is treated as unreadable
            // rather than scanned.
            val tableCount: Int = buffer.getShort().toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (buffer as Buffer).position(buffer.position() + 6)
            // -1 marks that no meta table was found; a real offset read below is unsigned and
            // never negative.
            var metaOffset: Long = -1L
            var tableIndex = 0
            // Each table record is 16 bytes: tag, checksum, offset and length. Only the tag and
            // offset are kept. With 20 tables the records span bytes 12 to 331 of the file.
            while (tableIndex < tableCount) {
                val tag: Int = buffer.getInt()
                (buffer as Buffer).position(buffer.position() + 4)
                val offset: Long = buffer.getInt().toLong() and 0xffffffffL
                (buffer as Buffer).position(buffer.position() + 4)
                // "meta"
                if (1835365473 == tag) {
                    metaOffset = offset
                    break
                }
                tableIndex++
            }
            // The seek is absolute: adding (metaOffset - position) to the current position lands
            // exactly on metaOffset.
            if (metaOffset != -1L) {
                (buffer as Buffer).position(buffer.position() + (metaOffset - buffer.position()).toInt())
                (buffer as Buffer).position(buffer.position() + 12)
                // The meta table header is version, flags and a reserved field (the 12 bytes
                // skipped above), followed by the unsigned count of data maps.
                val entryCount: Long = buffer.getInt().toLong() and 0xffffffffL
                var entryIndex = 0
                while (entryIndex < entryCount) {
                    // Each data map is 12 bytes: tag, a data offset measured from the start of the
                    // meta table, and a length that is read only to step past it.
                    val tag: Int = buffer.getInt()
                    val dataOffset: Long = buffer.getInt().toLong() and 0xffffffffL
                    buffer.getInt()
                    // "Emji" or "emji"
                    if (1164798569 != tag && 1701669481 != tag) {
                        entryIndex++
                        continue
                    }
                    (buffer as Buffer).position((dataOffset + metaOffset).toInt())

                    val table = MetadataTable(2)
                    // The font structures are big-endian but the emoji metadata block is
                    // little-endian, so the order must switch before any read from the block.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)

                    // The first int of the block is the offset from its own position to the root
                    // table. The int stored at the root table is subtracted from it to find the
                    // vtable, whose first short is the vtable size.
                    val rootOffset: Int = buffer.getInt(buffer.position())
                    val tablePosition: Int = buffer.position() + rootOffset
                    table.buffer = buffer
                    table.tablePosition = tablePosition
                    val vtablePosition: Int = tablePosition - buffer.getInt(tablePosition)
                    table.vtablePosition = vtablePosition
                    table.vtableSize = (table.buffer as ByteBuffer).getShort(vtablePosition).toInt()
                    return table
                }
            }
            // Reached when there is no meta table, or none of its maps carries either emoji tag;
            // both cases surface as the same IOException.
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun W(idEvent: Long, realmDB: w_2): DutyEvent? {
            val query = realmDB.d0(DutyEvent::class.java)
            query.d("idEvent", idEvent)
            query.c("statusCode", 1)
            // The same six code values are used by W, X, Y, Z and a0; change them together.
            query.j(arrayOf(13, 12, 11, 14, 31, 32))
            return query.g()
        }

        @JvmStatic
        fun X(
            realmDB: w_2,
            userId: String,
            startTime: Long
        ): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            query.i(startTime, "startTime")
            query.c("statusCode", 1)
            query.j(arrayOf(13, 12, 11, 14, 31, 32))
            return query.f().h(1, "startTime")
        }

        @JvmStatic
        fun Y(
            realmDB: w_2,
            userId: String?,
            idLog: Long,
            startTime: Long
        ): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            query.d("idLog", idLog)
            query.i(startTime, "startTime")
            query.c("statusCode", 1)
            query.j(arrayOf(13, 12, 11, 14, 31, 32))
            return query.f().h(1, "startTime")
        }

        @JvmStatic
        fun Z(
            realmDB: w_2,
            userId: String?,
            logIds: Array<Long>,
            startTime: Long
        ): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            val baseRealm = query.a
            baseRealm.D()
            // An empty id list takes a separate path. Otherwise each id is wrapped and passed with
            // the key-path mapping under "idLog".
            if (logIds.isEmpty()) {
                query.a()
            } else {
                val values = Array(logIds.size) { index -> y_2.b(logIds[index]) }
                val keyPathMapping = baseRealm.N().e as OsKeyPathMapping
                query.b.g(keyPathMapping, "idLog", values)
            }
            query.i(startTime, "startTime")
            query.c("statusCode", 1)
            query.j(arrayOf(13, 12, 11, 14, 31, 32))
            return query.f().h(1, "startTime")
        }

        @JvmStatic
        fun a0(
            realmDB: w_2,
            userId: String,
            idLog: Long
        ): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            query.d("idLog", idLog)
            query.c("statusCode", 1)
            query.j(arrayOf(13, 12, 11, 14, 31, 32))
            return query.f().h(1, "startTime")
        }

        @JvmStatic
        fun b0(
            realmDB: w_2,
            userId: String,
            startTime: Long
        ): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            query.c("eventType", 73)
            query.c("statusCode", 1)
            query.k(arrayOf("1", "2", "3", "4", "5", "6"))
            query.i(startTime, "startTime")
            return query.f()
        }

        @JvmStatic
        fun c0(startTime: Long, realmDB: w_2): T_2<DiagnosticEvent> {
            val query = realmDB.d0(DiagnosticEvent::class.java)
            query.c("eventType", 73)
            query.e("diagnosticCode", "5")
            query.c("statusCode", 1)
            query.i(startTime, "startTime")
            return query.f()
        }

        @JvmStatic
        fun d(context: Context, fuelCostId: Long) {
            val mapper = JsonMapper()
            val list: MutableList<Long> = C(context) ?: ArrayList()
            // Duplicates are kept, so the same id added twice is stored twice.
            list.add(fuelCostId)
            val json = mapper.toJson(list)
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val edit = sharedPreferences.edit()
            edit.putString("un_deleted_fuel_cost", json)
            edit.apply()
        }

        @JvmStatic
        fun d0(realmDB: w_2, userId: String): T_2<DailyLog> {
            val query = realmDB.d0(DailyLog::class.java)
            query.e("userId", userId)
            return query.f().h(1, "date")
        }

        @JvmStatic
        fun e(context: Context, fuelModel: FuelModel?) {
            val mapper = JsonMapper()
            val fuels: MutableList<FuelModel> = E(context) ?: ArrayList()
            // A null model is not appended, but the list is still written back, so the key is
            // stored even when nothing was there before.
            if (fuelModel != null) {
                fuels.add(fuelModel)
            }

            val json = mapper.toJson(fuels)
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )

            val edit = sharedPreferences.edit()
            edit.putString("unsent_fuel_cost", json)
            edit.apply()
        }

        @JvmStatic
        fun e0(realmDB: w_2, userId: String, startTime: Long): T_2<DutyEvent> {
            val query = realmDB.d0(DutyEvent::class.java)
            query.e("userId", userId)
            query.c("eventType", 71)
            query.c("statusCode", 1)
            query.k(arrayOf("P", "E", "T", "L", "R", "S", "V"))
            query.i(startTime, "startTime")
            return query.f()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun f(sb: StringBuilder, obj: Any?, transform: ((Any?) -> CharSequence)?) {
            // A transform takes precedence over every type check.
            if (transform != null) {
                sb.append(transform.invoke(obj))
            } else if (obj == null || obj is CharSequence) {
                // A null obj appends the text "null", as StringBuilder does for a null
                // CharSequence.
                sb.append(obj as CharSequence?)
            } else if (obj is Char) {
                // A Char is appended as a character, not as its numeric code.
                sb.append(obj)
            } else {
                sb.append(obj.toString() as CharSequence)
            }
        }

        @JvmStatic
        fun f0(idLog: Long, realmDB: w_2): Long {
            val dailyLog =
                CommonCalls.findFirstEqual(idLog, realmDB.d0(DailyLog::class.java), "idLog") as DailyLog?
            if (dailyLog != null && dailyLog.getEntries() != null && dailyLog.getEntries().size > 0) {
                for (entry in dailyLog.getEntries() as Iterable<LogEntry>) {
                    if (entry.getType() == 2) {
                        return entry.getValue()
                    }
                }
            }
            return 0
        }

        @JvmStatic
        fun g(task: PendingTask<*>, continuation: AwaitContinuation): Any? {
            val result: Any?
            if (task.isComplete()) {
                // A stored error is thrown before the cancellation check, so a task carrying both
                // reports its error.
                val error = task.getError()
                if (error != null) {
                    throw error
                }
                if (task.canceled) {
                    throw CancellationException("Task $task was cancelled normally.")
                }
                result = task.getResult()
            } else {
                // An incomplete task suspends through the continuation returned by F.
                val cancellable = SuspendContinuation(1, F(continuation))
                cancellable.prepare()
                task.addCompleteListener(DirectExecutorHolder.INSTANCE, MultiComponent(10, cancellable))
                result = cancellable.awaitResult()
            }
            return result
        }

        @JvmStatic
        fun g0(idLog: Long, realmDB: w_2): DailyLog? {
            return CommonCalls.findFirstEqual(idLog, realmDB.d0(DailyLog::class.java), "idLog") as DailyLog?
        }

        @JvmStatic
        fun h0(idLog: Long, realmDB: w_2): Long {
            val dailyLog =
                CommonCalls.findFirstEqual(idLog, realmDB.d0(DailyLog::class.java), "idLog") as DailyLog?
            if (dailyLog != null && dailyLog.getEntries() != null && dailyLog.getEntries().size > 0) {
                for (entry in dailyLog.getEntries() as Iterable<LogEntry>) {
                    // Same as f0, but matching type 3.
                    if (entry.getType() == 3) {
                        return entry.getValue()
                    }
                }
            }
            return 0
        }

        @JvmStatic
        fun i(value: Int, min: Int, max: Int): Int {
            // Assumes min ≤ max: i(15, 0, 10) = 10 and i(-3, 0, 10) = 0. With min > max, any value
            // below min returns min.
            return if (value < min) min else if (value > max) max else value
        }

        @JvmStatic
        fun i0(context: Context, attributeId: Int): TypedValue? {
            val typedValue = TypedValue()
            // References are resolved (third argument true). An attribute missing from the theme
            // yields null.
            return if (context.getTheme().resolveAttribute(attributeId, typedValue, true)) {
                typedValue
            } else {
                null
            }
        }

        @JvmStatic
        fun j(glide: b, list: ArrayList<Any?>): g_2 {
            val bitmapPool = glide.h
            val glideContext = glide.j
            val applicationContext = glideContext.getApplicationContext()
            val prefsHolder = glideContext.h
            val registry = g_2()
            val headerParser = HeaderParser()
            val parsers = registry.g
            // The parser list is changed only while holding its lock.
            synchronized(parsers) {
                parsers.entries.add(headerParser)
            }
            val sdk = Build.VERSION.SDK_INT
            // The second header parser is added only from API 27.
            if (sdk >= 27) {
                registry.i(SecondaryHeaderParser())
            }

            val resources = applicationContext.getResources()
            val headerParsers = registry.f()
            val arrayPool = glide.k
            val animationBufferDecoder = AnimationBufferDecoder(applicationContext, headerParsers, bitmapPool, arrayPool)
            val fileDescriptorDecoder = MediaFrameDecoder(bitmapPool, IndexedFactory(12))
            val sampler = BitmapSampler(
                registry.f(),
                resources.getDisplayMetrics(),
                bitmapPool,
                arrayPool
            )
            val byteBufferDecoder: DecodeStep
            val streamDecoder: DecodeStep
            // On API 28 and up, with c_2 present as a key in the backing map of prefsHolder, both
            // Bitmap decoders become AlternateBitmapDecoder. The BitmapDrawable decoders wrap
            // these same two, so the choice reaches them as well.
            if (sdk >= 28 && (prefsHolder.backing as Map<*, *>).containsKey(c_2::class.java)) {
                streamDecoder = AlternateBitmapDecoder(1)
                byteBufferDecoder = AlternateBitmapDecoder(0)
            } else {
                byteBufferDecoder = SampledBitmapDecoder(sampler, 0)
                streamDecoder = WrappingDecoder(sampler, 2, arrayPool)
            }

            if (sdk >= 28) {
                registry.d(
                    "Animation", InputStream::class.java, Drawable::class.java,
                    AnimatedImageDecoder(CombinedComponent(headerParsers, arrayPool, 15, false), 1)
                )
                registry.d(
                    "Animation", ByteBuffer::class.java, Drawable::class.java,
                    AnimatedImageDecoder(CombinedComponent(headerParsers, arrayPool, 15, false), 0)
                )
            }

            val uriDrawableDecoder = UriDrawableDecoder(applicationContext)
            val bitmapEncoder = BitmapFileEncoder(arrayPool)
            val bitmapBytesTranscoder = DialogBuilder(4)
            val animationBytesTranscoder = BytesTranscoder(1)
            val contentResolver = applicationContext.getContentResolver()
            registry.a(ByteBuffer::class.java, LoaderFactory(5))
            registry.a(InputStream::class.java, MultiComponent(24, arrayPool))
            registry.d("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBufferDecoder)
            registry.d("Bitmap", InputStream::class.java, Bitmap::class.java, streamDecoder)
            val fingerprint = Build.FINGERPRINT
            // Under Robolectric, where Build.FINGERPRINT is "robolectric", the sampled
            // ParcelFileDescriptor decoder and RewinderFactory(2) are left out.
            if ("robolectric" != fingerprint) {
                registry.d(
                    "Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java,
                    SampledBitmapDecoder(sampler, 1)
                )
            }
            registry.d(
                "Bitmap", AssetFileDescriptor::class.java, Bitmap::class.java,
                MediaFrameDecoder(bitmapPool, FontStyleReader(12))
            )
            registry.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, fileDescriptorDecoder)
            val unitFactory = LoaderFactory.UNIT
            registry.c(Bitmap::class.java, Bitmap::class.java, unitFactory)
            registry.d("Bitmap", Bitmap::class.java, Bitmap::class.java, PassThroughDecoder(0))
            registry.b(Bitmap::class.java, bitmapEncoder)
            registry.d(
                "BitmapDrawable",
                ByteBuffer::class.java,
                BitmapDrawable::class.java,
                WrappingDecoder(resources, byteBufferDecoder)
            )
            registry.d(
                "BitmapDrawable",
                InputStream::class.java,
                BitmapDrawable::class.java,
                WrappingDecoder(resources, streamDecoder)
            )
            registry.d(
                "BitmapDrawable",
                ParcelFileDescriptor::class.java,
                BitmapDrawable::class.java,
                WrappingDecoder(resources, fileDescriptorDecoder)
            )
            registry.b(
                BitmapDrawable::class.java,
                CombinedComponent(bitmapPool, bitmapEncoder, 6, false)
            )
            registry.d(
                "Animation", InputStream::class.java, AnimatedDrawable::class.java,
                AnimationStreamDecoder(headerParsers, animationBufferDecoder, arrayPool)
            )
            registry.d("Animation", ByteBuffer::class.java, AnimatedDrawable::class.java, animationBufferDecoder)
            registry.b(AnimatedDrawable::class.java, FontStyleReader(17))
            registry.c(FrameSequence::class.java, FrameSequence::class.java, unitFactory)
            registry.d("Bitmap", FrameSequence::class.java, Bitmap::class.java, FrameBitmapDecoder(bitmapPool))
            registry.d("legacy_append", Uri::class.java, Drawable::class.java, uriDrawableDecoder)
            registry.d(
                "legacy_append",
                Uri::class.java,
                Bitmap::class.java,
                WrappingDecoder(uriDrawableDecoder, 1, bitmapPool)
            )
            registry.j(RewinderFactory(0))
            registry.c(File::class.java, ByteBuffer::class.java, LoaderFactory(6))
            registry.c(File::class.java, InputStream::class.java, FileLoaderFactory(LoaderFactory(9)))
            registry.d("legacy_append", File::class.java, File::class.java, PassThroughDecoder(2))
            registry.c(File::class.java, ParcelFileDescriptor::class.java, FileLoaderFactory(LoaderFactory(8)))
            registry.c(File::class.java, File::class.java, unitFactory)
            registry.j(com.bumptech.glide.load.data.l_2(arrayPool))
            if ("robolectric" != fingerprint) {
                registry.j(RewinderFactory(2))
            }
            val context = applicationContext
            val streamLoader = ContextLoaderFactory(context, 1)
            val assetFileLoader = ContextLoaderFactory(context, 0)
            val drawableLoader = ContextModelFactory(context, 1)
            // Loaders are registered for both int and Integer, because a resource id model may
            // arrive as either type.
            val primitiveInt = Integer.TYPE
            val boxedInt = Int::class.javaObjectType
            registry.c(primitiveInt, InputStream::class.java, streamLoader)
            registry.c(boxedInt, InputStream::class.java, streamLoader)
            registry.c(primitiveInt, AssetFileDescriptor::class.java, assetFileLoader)
            registry.c(boxedInt, AssetFileDescriptor::class.java, assetFileLoader)
            registry.c(primitiveInt, Drawable::class.java, drawableLoader)
            registry.c(boxedInt, Drawable::class.java, drawableLoader)
            // Several loaders are registered for the same Uri to InputStream pair, and their
            // relative order here is significant; keep it when adding entries.
            registry.c(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 2))
            registry.c(Uri::class.java, AssetFileDescriptor::class.java, ContextModelFactory(context, 3))
            val uriLoader = ResourceLoaderFactory(resources, 1)
            val assetLoader = ResourceLoaderFactory(resources, 0)
            val resourceStreamLoader = ResourcesComponent(resources)
            registry.c(boxedInt, Uri::class.java, uriLoader)
            registry.c(primitiveInt, Uri::class.java, uriLoader)
            registry.c(boxedInt, AssetFileDescriptor::class.java, assetLoader)
            registry.c(primitiveInt, AssetFileDescriptor::class.java, assetLoader)
            registry.c(boxedInt, InputStream::class.java, resourceStreamLoader)
            registry.c(primitiveInt, InputStream::class.java, resourceStreamLoader)
            registry.c(String::class.java, InputStream::class.java, MultiComponent(22))
            registry.c(Uri::class.java, InputStream::class.java, MultiComponent(22))
            registry.c(String::class.java, InputStream::class.java, LoaderFactory(13))
            registry.c(String::class.java, ParcelFileDescriptor::class.java, LoaderFactory(12))
            registry.c(String::class.java, AssetFileDescriptor::class.java, LoaderFactory(11))
            registry.c(Uri::class.java, InputStream::class.java, MultiCallback(24, context.getAssets()))
            registry.c(Uri::class.java, AssetFileDescriptor::class.java, MultiComponent(21, context.getAssets()))
            registry.c(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 3))
            registry.c(Uri::class.java, InputStream::class.java, ContextModelFactory(context, 4))
            // The MediaStore loaders are added only from API 29.
            if (sdk >= 29) {
                registry.c(Uri::class.java, InputStream::class.java, MediaStoreLoaderFactory(context, InputStream::class.java))
                registry.c(
                    Uri::class.java,
                    ParcelFileDescriptor::class.java,
                    MediaStoreLoaderFactory(context, ParcelFileDescriptor::class.java)
                )
            }
            registry.c(Uri::class.java, InputStream::class.java, ContentLoaderFactory(contentResolver, 1))
            registry.c(Uri::class.java, ParcelFileDescriptor::class.java, MultiComponent(25, contentResolver))
            registry.c(Uri::class.java, AssetFileDescriptor::class.java, ContentLoaderFactory(contentResolver, 0))
            registry.c(Uri::class.java, InputStream::class.java, LoaderFactory(14))
            registry.c(URL::class.java, InputStream::class.java, IndexedFactory(11))
            registry.c(Uri::class.java, File::class.java, ContextModelFactory(context, 2))
            registry.c(UrlModel::class.java, InputStream::class.java, MultiComponent(28))
            registry.c(ByteArray::class.java, ByteBuffer::class.java, LoaderFactory(2))
            registry.c(ByteArray::class.java, InputStream::class.java, LoaderFactory(4))
            registry.c(Uri::class.java, Uri::class.java, unitFactory)
            registry.c(Drawable::class.java, Drawable::class.java, unitFactory)
            registry.d(
                "legacy_append",
                Drawable::class.java,
                Drawable::class.java,
                PassThroughDecoder(1)
            )
            registry.k(
                Bitmap::class.java,
                BitmapDrawable::class.java,
                ResourcesComponent(resources)
            )
            registry.k(
                Bitmap::class.java,
                ByteArray::class.java,
                bitmapBytesTranscoder
            )
            registry.k(
                Drawable::class.java,
                ByteArray::class.java,
                DrawableToBytes(bitmapPool, bitmapBytesTranscoder, animationBytesTranscoder, 20)
            )
            registry.k(
                AnimatedDrawable::class.java,
                ByteArray::class.java,
                animationBytesTranscoder
            )
            // ByteBuffer frame decoding is added only from API 23.
            if (sdk >= 23) {
                val byteBufferFrameDecoder = MediaFrameDecoder(bitmapPool, ByteBufferFrameSource(12))
                registry.d(
                    "legacy_append",
                    ByteBuffer::class.java,
                    Bitmap::class.java,
                    byteBufferFrameDecoder
                )
                registry.d(
                    "legacy_append",
                    ByteBuffer::class.java,
                    BitmapDrawable::class.java,
                    WrappingDecoder(resources, byteBufferFrameDecoder)
                )
            }
            val iterator = list.iterator()
            if (iterator.hasNext()) {
                LogCalls.requireModule(iterator.next())
                throw NullPointerException()
            } else {
                return registry
            }
        }

        @JvmStatic
        fun j0(attributeId: Int, context: Context, defaultValue: Boolean): Boolean {
            val typedValue: TypedValue? = i0(context, attributeId)
            // Only a TYPE_INT_BOOLEAN value counts; any other type or a missing attribute gives
            // defaultValue.
            return if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) typedValue.data != 0 else defaultValue
        }

        @JvmStatic
        fun k(
            receiver: Any?,
            completion: Continuation<Any?>,
            block: (Any?, Continuation<Any?>) -> Any?
        ): Continuation<Any?> {
            // A CreatableResumable builds its own continuation. Otherwise the wrapper depends on
            // whether the completion has an empty context.
            val result = if (block is CreatableResumable) block.create(receiver, completion)
            else {
                val context = completion.context

                if (context == EmptyCoroutineContext) PlainStart(receiver, completion, block)
                else ContextStart(completion, context, block, receiver)
            }

            return result
        }

        @JvmStatic
        fun k0(attributeId: Int, context: Context, componentName: String?): TypedValue {
            val typedValue: TypedValue? = i0(context, attributeId)
            // Unlike i0, a missing attribute is an error here. The message names the component and
            // the attribute's resource name.
            if (typedValue != null) {
                return typedValue
            } else {
                throw IllegalArgumentException(
                    String.format(
                        "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                        componentName,
                        context.getResources().getResourceName(attributeId)
                    )
                )
            }
        }

        @JvmStatic
        fun l0(context: Context?) {
            if (context != null) {
                val intent = Intent(context, DispatchActivity::class.java)
                intent.addFlags(
                    268468224
                )
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun n0(view: View, onBackPressedDispatcherOwner: androidx.activity.v_2) {
            view.setTag(2131297275, onBackPressedDispatcherOwner)
        }

        @JvmStatic
        fun o0(textView: TextView, height: Int) {
            c_2.m(height)
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28.setFirstBaselineToTopHeight(textView, height)
                return
            }
            val fontMetricsInt = textView.getPaint().getFontMetricsInt()
            // includeFontPadding decides whether the font's top or its ascent is the reference;
            // both are negative above the baseline.
            val top = if (textView.getIncludeFontPadding()) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            // This path runs only below API 28. Padding is applied only when height exceeds that
            // distance: height 40 with top -30 gives top padding 10, while height 25 leaves
            // padding unchanged.
            if (height > Math.abs(top)) {
                textView.setPadding(
                    textView.getPaddingLeft(),
                    height + top,
                    textView.getPaddingRight(),
                    textView.getPaddingBottom()
                )
            }
        }

        @JvmStatic
        fun p(context: Context, fuelCostId: Long) {
            val mapper = JsonMapper()
            val list: MutableList<Long> = C(context) ?: ArrayList()
            // remove on a list of Long removes the first equal value, not an index. With
            // duplicates, one copy stays.
            list.remove(fuelCostId)
            val json = mapper.toJson(list)
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val edit = sharedPreferences.edit()
            edit.putString("un_deleted_fuel_cost", json)
            edit.apply()
        }

        @JvmStatic
        fun p0(textView: TextView, height: Int) {
            c_2.m(height)
            val fontMetricsInt = textView.getPaint().getFontMetricsInt()
            // Unlike top and ascent, bottom and descent are positive below the baseline.
            val bottom = if (textView.getIncludeFontPadding())
                fontMetricsInt.bottom
            else
                fontMetricsInt.descent

            // Height 20 with descent 8 gives bottom padding 12. A height not above the distance
            // leaves padding unchanged. Unlike o0, this path runs on every API level.
            if (height > Math.abs(bottom)) {
                textView.setPadding(
                    textView.getPaddingLeft(),
                    textView.getPaddingTop(),
                    textView.getPaddingRight(),
                    height - bottom
                )
            }
        }

        @JvmStatic
        fun q(context: Context, fuelModel: FuelModel?) {
            val mapper = JsonMapper()
            val fuels: MutableList<FuelModel> = E(context) ?: run { ArrayList() }
            (fuels as MutableCollection<FuelModel?>).remove(fuelModel)
            val json = mapper.toJson(fuels)
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val edit = sharedPreferences.edit()
            edit.putString("unsent_fuel_cost", json)
            edit.apply()
        }

        @JvmStatic
        fun q0(textView: TextView, lineHeight: Int) {
            c_2.m(lineHeight)
            // getFontMetricsInt(null) returns the font's recommended line spacing, and the
            // difference becomes extra spacing. A line height of 24 over a font spacing of 19 adds
            // 5; a negative difference pulls lines closer.
            val fontMetricsInt: Int = textView.getPaint().getFontMetricsInt(null)
            if (lineHeight != fontMetricsInt) {
                textView.setLineSpacing((lineHeight - fontMetricsInt).toFloat(), 1.0f)
            }
        }

        @JvmStatic
        fun r0(textView: TextView, resId: Int) {
            if (Build.VERSION.SDK_INT >= 23) {
                textView.setTextAppearance(resId)
            } else {
                textView.setTextAppearance(textView.getContext(), resId)
            }
        }

        @JvmStatic
        fun s(view: View, id: Int): View? {
            // Only descendants are searched, so the view itself is never matched; a non-ViewGroup
            // returns null. Children are checked in index order and the first hit wins.
            if (view !is ViewGroup) {
                return null
            }
            val childCount = view.getChildCount()
            for (index in 0..<childCount) {
                val found: View? = view.getChildAt(index).findViewById(id)
                if (found != null) {
                    return found
                }
            }
            return null
        }

        @JvmStatic
        fun s0(view: View, charSequence: CharSequence?) {
            // From API 26 the platform tooltip is used, and none of the handling below runs.
            if (Build.VERSION.SDK_INT >= 26) {
                TooltipApi26.setTooltipText(view, charSequence)
                return
            }
            // A pending tooltip for this view is dropped before anything else.
            val pending = TooltipHandler.pending
            if (pending != null && pending.anchor === view) {
                TooltipHandler.setPending(null)
            }
            // Empty or null text removes the tooltip. An active one for this view is hidden, and
            // long-click and hover handling are cleared.
            if (TextUtils.isEmpty(charSequence)) {
                val active = TooltipHandler.active
                if (active != null && active.anchor === view) {
                    active.hide()
                }
                view.setOnLongClickListener(null)
                view.setLongClickable(false)
                view.setOnHoverListener(null)
                return
            }
            // The handler is created and not stored here.
            TooltipHandler(view, charSequence)
        }

        @JvmStatic
        fun t(idVehicle: Long, realmDB: w_2?): Int {
            val vehicle =
                if (realmDB == null || realmDB.O()) null else CommonCalls.findFirstEqual(
                    idVehicle,
                    realmDB.d0(Vehicle::class.java),
                    "idVehicle"
                ) as Vehicle?
            if (vehicle != null) {
                // A Vehicle match takes precedence; VehicleRecord is checked only when no Vehicle
                // has that id. The new counter is returned.
                val counter = vehicle.getCounter() + 1
                vehicle.setCounter(counter)
                return counter
            } else {
                val record =
                    if (realmDB == null || realmDB.O()) null else CommonCalls.findFirstEqual(
                        idVehicle,
                        realmDB.d0(VehicleRecord::class.java),
                        "idVehicle"
                    ) as VehicleRecord?
                if (record != null) {
                    val counter = record.getCounter() + 1
                    record.setCounter(counter)
                    return counter
                } else {
                    return 0
                }
            }
        }

        @JvmStatic
        fun t0(serverVersion: Int, context: Context, prefs: PrefsHolder) {
            Log.d("showAppUpdateDialog", "phone: 300 server: $serverVersion")
            // 300 is compared as this build's version; only a larger server version shows the
            // dialog.
            if (300 < serverVersion) {
                val updateCounter = kotlin.jvm.internal.p_2()
                // A missing counter reads as 1, so the first message shows 6 - 1 = 5.
                updateCounter.h = (prefs.backing as SharedPreferences).getInt("update_counter_version:300", 1)
                LogCalls.logWithValue(
                    updateCounter.h,
                    "key: update_counter_version:300, updateCounter: ",
                    "showAppUpdateDialog"
                )
                val string: String
                // Below 6, the message carries the remaining count (counter 2 gives 4) and a
                // cancel button is added. At 6 or more, a different message is shown with no
                // cancel button, so only the positive button closes the dialog.
                if (updateCounter.h < 6) {
                    string = context.getString(2131887136, serverVersion, 6 - updateCounter.h)
                } else {
                    string = context.getString(2131886593, serverVersion)
                }
                val builder = DialogBuilder(context, 2131952169)
                val string2: String =
                    context.getString(2131887135)

                val params = builder.params as DialogParams
                params.title = string2
                params.iconId = 2131230977
                params.cancelable = false
                params.message = string
                builder.setPositiveText(context.getString(2131887134), ContextClickListener(context, 5))
                if (updateCounter.h < 6) {
                    val cancelText = context.getString(2131886186)
                    val listener = UpdateCounterListener(prefs, updateCounter)
                    params.negativeText = cancelText
                    params.negativeListener = listener
                }
                builder.create().show()
            }
        }

        @JvmStatic
        fun u(activity: Activity, view: View) {
            if (activity.getCurrentFocus() == null || activity.getCurrentFocus() !is EditText) {
                view.requestFocus()
            }
            val systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE)

            (systemService as InputMethodManager).hideSoftInputFromWindow(
                view.getWindowToken(),
                0
            )
            activity.getWindow().setSoftInputMode(3)
        }

        @JvmStatic
        fun u0(context: Context, parentView: View, text: String?) {
            val snackBar =
                TopSnackbar.make(parentView, text, 0)
            val snackbarLayout = snackBar.layout

            val layoutParams = CommonCalls.layoutParamsOf(
                snackbarLayout,
                "snackBar.view",
                "null cannot be cast to non-null type androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams"
            ) as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 55
            snackbarLayout.setLayoutParams(layoutParams)
            snackbarLayout.setBackgroundColor(
                ContextSupport.getColor(
                    context,
                    2131100460
                )
            )
            snackbarLayout.findViewById<TextView>(2131296940).setTextColor(-1)
            snackBar.show()
        }

        @JvmStatic
        fun v(prefix: String, name: String, suffix: String): String {
            // Names longer than 4 characters are cut to their first 3, while a 4-character name is
            // kept whole. The trailing number is 0 to 99 and comes after the suffix: v("log_",
            // "Smith", ".txt") gives something like "log_Smi.txt57".
            val trim = name.length > 4
            val shortName = if (trim) {
                name.substring(0, 3)
            } else name
            return prefix + shortName + suffix + (Math.random() * 100).toInt()
        }

        @JvmStatic
        fun v0(context: Context, parentView: View, text: String?): TopSnackbar {
            // Unlike u0 and w0, this passes -2 as duration, and it returns the snackbar so the
            // caller can dismiss it.
            val snackBar =
                TopSnackbar.make(parentView, text, -2)
            val snackbarLayout = snackBar.layout

            val layoutParams = CommonCalls.layoutParamsOf(
                snackbarLayout,
                "snackBar.view",
                "null cannot be cast to non-null type androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams"
            ) as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 87
            snackbarLayout.setLayoutParams(layoutParams)
            snackbarLayout.setBackgroundColor(ContextSupport.getColor(context, 2131100460))
            val textView =
                snackbarLayout.findViewById<TextView>(2131296940)
            textView.setTextColor(-1)
            // The message may wrap over several lines.
            textView.setSingleLine(false)
            snackBar.show()
            return snackBar
        }

        @JvmStatic
        fun w(context: Context, attributeId: Int, defaultColor: Int): Int {
            val typedValue: TypedValue? = i0(context, attributeId)
            val color = if (typedValue != null) {
                val resourceId: Int = typedValue.resourceId
                // A colour resource reference is resolved through the context; otherwise the raw
                // data is the colour. An unresolved attribute gives defaultColor.
                if (resourceId != 0) {
                    ContextSupport.getColor(context, resourceId)
                } else {
                    typedValue.data
                }
            } else null

            return color ?: defaultColor
        }

        @JvmStatic
        fun w0(context: Context, parentView: View, text: String?) {
            val snackBar =
                TopSnackbar.make(parentView, text, 0)
            val snackbarLayout = snackBar.layout

            val layoutParams = CommonCalls.layoutParamsOf(
                snackbarLayout,
                "snackBar.view",
                "null cannot be cast to non-null type androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams"
            ) as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 55
            snackbarLayout.setLayoutParams(layoutParams)

            snackbarLayout.setBackgroundColor(
                ContextSupport.getColor(
                    context,
                    2131099683
                )
            )
            snackbarLayout.findViewById<TextView>(2131296940).setTextColor(-1)
            snackBar.show()
        }

        @JvmStatic
        fun x(view: View, attributeId: Int): Int {
            val context = view.getContext()
            // Throws IllegalArgumentException through k0 when the theme lacks the attribute. The
            // view's canonical class name appears in the message.
            val typedValue: TypedValue =
                k0(attributeId, view.getContext(), view.javaClass.getCanonicalName())
            val resourceId = typedValue.resourceId
            return if (resourceId != 0) {
                ContextSupport.getColor(context, resourceId)
            } else {
                typedValue.data
            }
        }

        @JvmStatic
        fun x0(context: Context, parentView: View, text: String?) {
            val snackBar =
                TopSnackbar.make(parentView, text, -2)
            val snackbarLayout = snackBar.layout

            val layoutParams = CommonCalls.layoutParamsOf(
                snackbarLayout,
                "snackBar.view",
                "null cannot be cast to non-null type androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams"
            ) as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 55
            snackbarLayout.setLayoutParams(layoutParams)
            snackbarLayout.actionView.setTextColor(-1)
            val string: String =
                context.getString(2131886978)

            val actionListener = ContextActionListener(10, context)
            val actionView = snackbarLayout.actionView
            // The action is shown only when its label is non-empty; otherwise it is hidden and its
            // listener removed.
            if (!TextUtils.isEmpty(string)) {
                actionView.setVisibility(0)
                actionView.setText(string)
                actionView.setOnClickListener(ActionClickListener(snackBar, actionListener))
            } else {
                actionView.setVisibility(8)
                actionView.setOnClickListener(null)
            }
            snackbarLayout.setBackgroundColor(
                ContextSupport.getColor(
                    context,
                    2131099683
                )
            )
            snackbarLayout.findViewById<TextView>(2131296940).setTextColor(-1)
            snackBar.show()
        }

        @JvmStatic
        fun y0(time: Long, timeZone: String, appCompatActivity: CompatActivity) {
            val fragment = appCompatActivity.C().B("tag_time")
            var timeDialog: TimeDialogFragment? = fragment as? TimeDialogFragment
            // An existing fragment under "tag_time" is reused with its original arguments; time
            // and timeZone reach only a newly created one.
            if (timeDialog == null) {
                timeDialog = TimeDialogFragment()

                val bundle = Bundle()
                bundle.putBoolean("com.braneto.gooddeal.gps.FROM_ACTIVITY", true)
                bundle.putLong("com.braneto.gooddeal.gps.TIME", time)
                bundle.putString("com.braneto.gooddeal.gps.TIME_ZONE", timeZone)
                timeDialog.U(bundle)
            }
            if (!timeDialog.u()) {
                timeDialog.d0(appCompatActivity.C(), "tag_time")
            }
        }

        @JvmStatic
        fun z(context: Context): Array<String>? {
            val hashSet = HashSet<String>()
            // Without the permission the result is null, not an empty array.
            if (ContextSupport.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != 0) {
                return null
            }
            val accounts = AccountManager.get(context.getApplicationContext()).getAccounts()
            for (account in accounts) {
                val name: String = account.name
                // Only names containing "@" are kept. The set removes duplicates and gives no
                // fixed order.
                if (StringChecks.containsText(name, "@")) {
                    hashSet.add(name)
                }
            }
            return hashSet.toTypedArray()
        }

        @JvmStatic
        fun z0(context: Context?, text: String?) {
            if (context != null) {
                val toast = Toast.makeText(context, text, 1)
                // From API 30 text toasts ignore setGravity, so gravity is set only on older
                // versions.
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(16, 0, 0)
                }
                toast.show()
            }
        }
    }
}
