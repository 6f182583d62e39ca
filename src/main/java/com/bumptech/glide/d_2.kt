/*
 * Holds an abstract base class with overridable typeface hooks, plus a companion of static helpers
 * that Java callers reach directly through @JvmStatic. The instance side copies a font stream or
 * font resource into a temporary file to build a Typeface, and picks the font entry closest to a
 * requested style; subclasses supply the abstract members. The companion covers Realm queries over
 * daily logs and duty or diagnostic events, a JSON list of pending fuel records in the
 * "default_app_prefs" SharedPreferences, alert dialogs, top snackbars and toasts, theme attribute
 * lookups, TextView metric adjustments, and the build of Glide's Registry with its decoders,
 * loaders and transcoders. Most helpers stand alone. The shared ties are the fuel helpers, which
 * read through C or E and write the same preference keys back, and the attribute helpers, which
 * resolve through i0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bumptech.glide

import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.icu.text.DecimalFormatSymbols
import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog as CompatDialog
import androidx.appcompat.app.AlertDialog.Builder as DialogBuilder
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatActivity as CompatActivity
import androidx.appcompat.widget.TooltipCompatHandler as TooltipHandler
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat as ContextSupport
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry as FontFamilyEntry
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat.FontInfo as FontEntry
import androidx.core.text.PrecomputedTextCompat
import androidx.core.text.PrecomputedTextCompat.Params as TextParams
import androidx.core.widget.TextViewCompat
import androidx.core.widget.TextViewCompat.OreoCallback as WrappedActionModeCallback
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.emoji2.text.flatbuffer.MetadataList as MetadataTable

import app.dialogs.HoursSummaryDialogFragment as DutyHoursFragment
import app.dialogs.TimePickerDialogFragment as TimeDialogFragment
import app.driver.DriverSettingsStore as PrefsHolder
import app.eld.util.EldUtils
import app.event.Event
import app.event.Event as DiagnosticEvent
import app.event.Event as DutyEvent
import app.event.LogBase
import app.event.LogBase as DailyLog
import app.event.LogEntry
import app.event.RecordBase
import app.event.Vehicle
import app.logs.EventLogUtils
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler

import com.androidadvance.topsnackbar.TSnackbar as TopSnackbar
import com.braneto.gooddealgps.network.retrofit.model.FuelModel
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import com.bumptech.glide.Glide as b
import com.bumptech.glide.Registry as g_2
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.ByteArrayLoader
import com.bumptech.glide.load.model.ByteBufferEncoder
import com.bumptech.glide.load.model.ByteBufferFileLoader
import com.bumptech.glide.load.model.DataUrlLoader
import com.bumptech.glide.load.model.FileLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.model.StringLoader
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.load.model.UriLoader
import com.bumptech.glide.load.model.UrlUriLoader
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader
import com.bumptech.glide.load.model.stream.UrlLoader
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableDecoder
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder as BitmapFileEncoder
import com.bumptech.glide.load.resource.bitmap.ByteBufferBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.ByteBufferBitmapImageDecoderResourceDecoder
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser as HeaderParser
import com.bumptech.glide.load.resource.bitmap.Downsampler as BitmapSampler
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.InputStreamBitmapImageDecoderResourceDecoder
import com.bumptech.glide.load.resource.bitmap.ParcelFileDescriptorBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.ResourceBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.UnitBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.load.resource.bytes.ByteBufferRewinder
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder as UriDrawableDecoder
import com.bumptech.glide.load.resource.drawable.UnitDrawableDecoder
import com.bumptech.glide.load.resource.file.FileDecoder
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder as AnimationBufferDecoder
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable as AnimatedDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableEncoder
import com.bumptech.glide.load.resource.gif.GifFrameResourceDecoder
import com.bumptech.glide.load.resource.gif.StreamGifDecoder as AnimationStreamDecoder
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder
import com.bumptech.glide.load.resource.transcode.BitmapDrawableTranscoder
import com.bumptech.glide.load.resource.transcode.DrawableBytesTranscoder
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder
import com.bumptech.glide.module.GlideModule
import com.google.android.gms.tasks.Task
import com.google.android.material.shape.ShapePath
import com.google.gson.Gson as JsonMapper
import com.google.gson.reflect.TypeToken

import io.realm.Realm
import io.realm.Realm as w_2
import io.realm.RealmResults as T_2
import io.realm.Sort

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

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.jvm.internal.ContinuationImpl as InterceptableResumable
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.properties.ReadOnlyProperty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.tasks.await

/**
 * Subclasses must implement the five abstract members. The open members give defaults: no-op
 * lifecycle hooks, h returning false, typeface creation through a temporary file, and
 * nearest-style font selection.
 */
abstract class d_2 {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(i: Int)

    open fun onBegin() {}

    open fun onEnd() {}

    open fun h(): Boolean {
        return false
    }

    open fun m0() {}

    /**
     * Builds a Typeface from a font stream. The stream is copied into a temporary file from
     * TypefaceCompatUtil and the Typeface is created from that path. A missing temporary file, a
     * failed copy or a RuntimeException while creating the font each give null rather than an
     * exception.
     */
    open fun n(context: Context, inputStream: InputStream): Typeface? {
        val file = TypefaceCompatUtil.getTempFile(context) ?: return null
        try {
            if (!TypefaceCompatUtil.copyToFile(file, inputStream)) {
                return null
            }
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            // The finally block deletes the temporary file on every path: after a successful
            // return, after the early null return on a failed copy, and after a caught
            // RuntimeException. Each call therefore leaves no file behind.
            file.delete()
        }
    }

    /**
     * Works like n, except that the bytes come from the raw resource resourceId in resources
     * rather than from a stream. The same null results and the same temporary-file cleanup apply.
     */
    open fun o(context: Context, resources: Resources, resourceId: Int, path: String?, style: Int): Typeface? {
        val file = TypefaceCompatUtil.getTempFile(context) ?: return null
        try {
            if (!TypefaceCompatUtil.copyToFile(file, resources, resourceId)) {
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
        val weight = if ((style and 1) == 0) 400 else 700
        val italic = (style and 2) != 0
        var best: FontEntry? = null
        var bestScore = Int.MAX_VALUE
        for (entry in fontEntries) {
            // Weight distance counts twice and an italic mismatch adds only 1, so weight is the
            // dominant factor. Example: style 3 asks for weight 700, italic. An entry at 400
            // italic scores 300*2+0 = 600, while an entry at 700 upright scores 0+1 = 1, so the
            // upright 700 entry wins.
            val score = Math.abs(entry.weight - weight) * 2 +
                    (if (entry.isItalic == italic) 0 else 1)
            // The comparison is strict, so among entries with equal scores the first one in the
            // array is kept. An empty array leaves best as null, which is returned.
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
            // Maps a name to the matching element of a second string array by shared index. The
            // two arrays are parallel, so the second must have an element at every index where the
            // first can match. Input of two characters or fewer returns an empty string without
            // reading either array.
            if (stateName.length > 2) {
                val stateNames =
                    context.getResources().getStringArray(2130903045)
                val countryCodes =
                    context.getResources().getStringArray(2130903044)
                val length = stateNames.size
                // The search is linear and uses exact, case-sensitive String equality. The first
                // matching index wins if the first array holds duplicates.
                for (index in 0..<length) {
                    if (stateName == stateNames[index]) {
                        return countryCodes[index]
                    }
                }
                // A longer name that matches no element is returned unchanged, so callers get
                // either the mapped value or their own input.
                return stateName
            } else {
                return ""
            }
        }

        @JvmStatic
        fun B(textView: TextView): TextParams {
            // Builds the PrecomputedTextCompat parameters that match how textView currently lays
            // out text. On API 28 and up the view's own metrics parameters are wrapped directly.
            // Below that, the paint, break strategy, hyphenation frequency and text direction are
            // gathered one by one.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return PrecomputedTextCompat.Params(textView.textMetricsParams)
            }

            // TextPaint's copy constructor gives the parameters their own paint, so later changes
            // to the view's paint do not alter them.
            val textPaint = TextPaint(textView.getPaint())
            var breakStrategy: Int
            var hyphenationFrequency: Int
            if (Build.VERSION.SDK_INT >= 23) {
                breakStrategy = 1
                hyphenationFrequency = 1
            } else {
                breakStrategy = 0
                hyphenationFrequency = 0
            }
            // On API 23 and up the view's own break strategy and hyphenation frequency replace the
            // values set just above. Below API 23 both stay 0.
            if (sdk >= 23) {
                breakStrategy = textView.breakStrategy
                hyphenationFrequency = textView.hyphenationFrequency
            }

            val heuristic: TextDirectionHeuristic
            // Text shown through a PasswordTransformationMethod is always laid out left to right,
            // whatever the view's direction settings are.
            if (textView.getTransformationMethod() is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else if (sdk >= 28 &&
                (textView.inputType and 15) == 3
            ) {
                val directionality =
                    Character.getDirectionality(
                        DecimalFormatSymbols.getInstance(textView.getTextLocale()).digitStrings[0].codePointAt(0)
                    )
                if (directionality.toInt() != 1 &&
                    directionality.toInt() != 2
                ) {
                    heuristic = TextDirectionHeuristics.LTR
                } else {
                    heuristic = TextDirectionHeuristics.RTL
                }
            } else {
                val isRtl = textView.getLayoutDirection() == 1
                // Text direction values 2 to 7 each map to one fixed heuristic. Any other value,
                // such as an inherited or first-strong default, falls back to first-strong
                // detection, biased to RTL when the layout direction is RTL and to LTR otherwise.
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
            // package-private PrecomputedTextCompat.Params constructor prevents compiling; the public Params.Builder does the same
            /*
            return TextParams(textPaint, heuristic, breakStrategy, hyphenationFrequency)
            */
            return TextParams.Builder(textPaint).setTextDirection(heuristic).setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency).build()
        }

        @JvmStatic
        fun B0(context: Context, enable: Boolean) {
            // The beep from P plays before the dialog is built. P swallows its own errors, so a
            // failed beep does not stop the dialog.
            P()
            val builder: DialogBuilder
            // Only the title and message depend on enable. The theme, icon and buttons are the
            // same in both branches.
            if (enable) {
                builder = DialogBuilder(context, 2131952169)
                val string: String =
                    context.getString(2131886719)

                builder.setTitle(string)
                builder.setIcon(2131230977)

                builder.setMessage(context.getString(2131886703))
            } else {
                builder = DialogBuilder(context, 2131952169)
                val string: String =
                    context.getString(2131886317)

                builder.setTitle(string)
                builder.setIcon(2131230977)

                builder.setMessage(context.getString(2131886303))
            }

            // The positive button's listener is given the same enable flag, so it acts on the
            // choice the dialog described. The negative button's listener is a plain cancel
            // handler.
            builder.setPositiveButton(context.getString(2131886972), app.ui.listeners.DialogClickListener(3, context, enable))
            builder.setNegativeButton(context.getString(2131886186), DialogCancelListener(13))

            builder.create().show()
        }

        @JvmStatic
        fun C(context: Context): MutableList<Long>? {
            // Reads the list of fuel-cost ids stored as JSON under "un_deleted_fuel_cost". A
            // missing or empty value gives null rather than an empty list, which is why d and p
            // fall back to a new ArrayList.
            val mapper = JsonMapper()

            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val string =
                sharedPreferences.getString("un_deleted_fuel_cost", "")

            return if (string != null && string.length != 0) {
                // The anonymous TypeToken subclass keeps the generic type MutableList<Long> at
                // runtime, so Gson builds Long elements rather than its default numeric type for
                // untyped lists.
                mapper.fromJson(string, object : TypeToken<MutableList<Long>>() {}.type) as MutableList<Long>?
            } else {
                null
            }
        }

        @JvmStatic
        fun D(context: Context, index: Int): FuelModel? {
            // A null list from E is treated as empty. An index at or past the end gives null
            // rather than throwing.
            val list: MutableList<FuelModel> = E(context) ?: run { ArrayList() }
            if (list.size > 0 && index < list.size) {
                return list[index]
            } else {
                return null
            }
        }

        @JvmStatic
        fun D0(callback: ActionMode.Callback?): ActionMode.Callback? {
            // On API 26 and up, removes the wrapper that E0 may have added and returns the
            // caller's own callback. On older APIs the callback is returned as is.
            return if (Build.VERSION.SDK_INT >= 26) TextViewCompat.unwrapCustomSelectionActionModeCallback(callback) else callback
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
                mapper.fromJson(string, object : TypeToken<MutableList<FuelModel>>() {}.type) as MutableList<FuelModel>?
            } else {
                null
            }
        }

        @JvmStatic
        fun E0(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
            // Wrapping is limited to API 26 and 27. A null callback, or one that is already a
            // WrappedActionModeCallback, is returned unchanged, so calling this again does not
            // wrap twice.
            return if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || callback is WrappedActionModeCallback || callback == null) {
                callback
            } else {
                // package-private TextViewCompat.OreoCallback constructor prevents compiling; the public TextViewCompat.wrapCustomSelectionActionModeCallback does the same
                /*
                WrappedActionModeCallback(callback, textView)
                */
                TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback)
            }
        }

        @JvmStatic
        fun F(continuation: Continuation<Any?>): Continuation<Any?> {
            // If the continuation is a ContinuationImpl, returns its intercepted form, which is
            // the version that resumes through the context's ContinuationInterceptor, such as a
            // dispatcher. Any other continuation, or a null intercepted result, gives back the
            // input unchanged.
            var result = continuation
            val impl: InterceptableResumable? = continuation as? InterceptableResumable
            if (impl != null) {
                val intercepted = impl.intercepted()
                if (intercepted != null) {
                    result = intercepted
                }
            }
            return result
        }

        // Scratch array for G, one per thread.
        private val TEMP_VALUES = ThreadLocal<DoubleArray>()

        // True when the colour's relative luminance (Y of its XYZ form) is above 50%.
        @JvmStatic
        fun G(color: Int): Boolean {
            // A colour value of 0 returns false at once. Only the RGB channels are read, so alpha
            // never changes the result. Example: pure white gives Y = 100, and 100/100 = 1.0 > 0.5
            // gives true. Grey 0xFF808080 linearises each channel to about 0.216, so Y is about
            // 21.6 and the result is false.
            if (color != 0) {
                val threadLocal = TEMP_VALUES
                // The three-slot XYZ buffer is made once per thread and reused on later calls, so
                // repeated calls do not allocate and threads do not share the array.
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
                // Each 0–255 channel is scaled to 0–1 and linearised with the sRGB transfer curve:
                // a straight division by 12.92 below 0.04045 and the 2.4 power curve above it.
                val sr = red / 255.0
                val linearRed = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                val sg = green / 255.0
                val linearGreen = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                val sb = blue / 255.0
                val linearBlue = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
                outXyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0
                // Only this Y component decides the result. The X and Z values are written to the
                // buffer but are not read again.
                outXyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0
                outXyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0
                if (outXyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun H(realmDB: w_2, userId: String): Boolean {
            // True when at least one daily log for the user still has syncDVIR set to false.
            // findFirst stops at the first match, so the cost does not grow with the number of
            // pending logs.
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("userId", userId)
            query.equalTo("syncDVIR", false)
            return query.findFirst() != null
        }

        @JvmStatic
        fun I(realmDB: w_2, userId: String): Boolean {
            // Same check as H, but on the syncEvents flag.
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("userId", userId)
            query.equalTo("syncEvents", false)
            return query.findFirst() != null
        }

        @JvmStatic
        fun J(realmDB: w_2, userId: String): Boolean {
            // Same check as H, but on the syncForm flag.
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("userId", userId)
            query.equalTo("syncForm", false)
            return query.findFirst() != null
        }

        @JvmStatic
        fun K(uri: Uri?): Boolean {
            // True only for a non-null Uri that has the content scheme and the MediaStore
            // authority. Other MediaStore-like Uris with a different authority give false.
            return uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme && MediaStore.AUTHORITY == uri.authority
        }

        @JvmStatic
        fun L(context: Context?): Boolean {
            if (context != null) {
                // A null context gives false. On API 23 and up the active network must exist,
                // report capabilities and offer one of three transports. Older APIs check the
                // legacy network type against three values instead. Any missing piece gives false.
                val systemService = context.getSystemService("connectivity")

                val connectivityManager = systemService as ConnectivityManager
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
            // Scales the foreground's alpha by fraction and composites the result over background.
            // Example: fraction 0.5 and an opaque foreground give alpha round(127.5) = 128, so the
            // colour lands about halfway between the two. Fraction 0 returns the background colour
            // unchanged.
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(fraction * Color.alpha(foreground))), background)
        }

        @JvmStatic
        fun N(context: Context?) {
            // Wipes the app's default preferences and keeps only the registration id and the
            // new-features flag. Missing values are stored back as an empty string and true. A
            // null context does nothing.
            if (context != null) {
                val sharedPreferences = context.getSharedPreferences(
                    "default_app_prefs", 0
                )
                val edit = sharedPreferences.edit()
                val string =
                    sharedPreferences.getString("firebase_registration_id", "")

                val showNewFeatures =
                    sharedPreferences.getBoolean("show_new_app_features", true)

                // SharedPreferences.Editor applies clear before any puts in the same edit,
                // whatever order the calls are made in, so the two preserved values survive the
                // clear.
                edit.clear()
                edit.putString("firebase_registration_id", string)
                edit.putBoolean("show_new_app_features", showNewFeatures)
                edit.apply()
                // After the reset, l0 starts DispatchActivity with the intent flags it sets.
                l0(context)
            }
        }

        @JvmStatic
        fun O(activity: CompatActivity?, prefs: PrefsHolder) {
            if (activity != null) {
                // Without a co-driver token or user id, or in the driver's view, the preferences
                // are reset and the app restarts. Only a signed-in co-driver in the co-driver view
                // has the co-driver session cleared and goes on to DispatchActivity. A null
                // activity does nothing.
                if (prefs.getCoDriverToken().length <= 0 || prefs.getCoDriverUserId().length <= 0 || prefs.isDriverViewPerspective()) {
                    N(activity)
                } else {
                    EventLogUtils.resetCoDriverPrefs(activity)
                    val intent = Intent(activity, DispatchActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }

        @JvmStatic
        fun P() {
            try {
                val toneGenerator = ToneGenerator(3, 100)
                toneGenerator.startTone(44, 500)
                // The generator is released once the tone has finished playing.
                Handler(Looper.getMainLooper()).postDelayed({ toneGenerator.release() }, 500)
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
            // Packs the hour summary values into the fragment's arguments Bundle. The fragment
            // reads them back under the same keys, so the keys must not change. A null date or
            // restart time is stored as null.
            val fragment = DutyHoursFragment()
            val bundle = Bundle()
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
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun R(context: Context): w_2 {
            try {
                // If the first call throws IllegalStateException, EldUtils.initRealm runs and
                // the call is retried once. A second failure propagates to the caller.
                return Realm.getDefaultInstance()
            } catch (e: IllegalStateException) {
                EldUtils.initRealm(context)
                return Realm.getDefaultInstance()
            }
        }

        @JvmStatic
        fun S(message: String?, appCompatActivity: CompatActivity) {
            // Builds an alert with an icon, a title, the given message and two action buttons.
            // Each button's behaviour lives in the listener passed to it.
            val builder = DialogBuilder(appCompatActivity)
            builder.setIcon(2131230977)
            builder.setTitle(appCompatActivity.getString(2131887048))
            builder.setMessage(message)
            builder.setPositiveButton(2131887049, DialogClickHandler(10, appCompatActivity))
            builder.setNegativeButton(2131886186, app.ui.listeners.DialogClickListener(2, appCompatActivity, true))
            val dialog = builder.create()
            // The dialog cannot be cancelled, so neither back navigation nor an outside touch
            // closes it; only one of the two buttons does.
            dialog.setCancelable(false)
            dialog.show()
        }

        @JvmStatic
        fun T(
            context: Context,
            title: String,
            message: String
        ): CompatDialog {
            // Shows a cancelable single-button message dialog and returns it, so the caller can
            // dismiss it or attach listeners after it is already showing.
            val builder = DialogBuilder(context, 2131952169)
            builder.setIcon(2131230977)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(2131886874, DialogCancelListener(19))
            val dialog = builder.create()
            dialog.setCancelable(true)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun U(
            name: String,
            callback: ReplaceFileCorruptionHandler<Preferences>?
        ): ReadOnlyProperty<Context, DataStore<Preferences>> {
            // Creates a Preferences DataStore property delegate for the file name. No migrations
            // run, and an optional corruption handler replaces an unreadable file.
            val setup: (Context) -> List<DataMigration<Preferences>> = { listOf() }
            val dispatcher = Dispatchers.IO
            // The SupervisorJob means a failing child coroutine does not cancel the store's whole
            // scope. Each call makes a new scope on the IO dispatcher, so keep one delegate per
            // file name: a DataStore allows only one active instance per file in a process.
            val job = SupervisorJob()
            val scope = CoroutineScope(dispatcher + job)
            return preferencesDataStore(name, callback, setup, scope)
        }

        // Locates the "meta" table of a font file and reads the emoji metadata root from it.
        @Throws(IOException::class)
        @JvmStatic
        fun V(byteBuffer: MappedByteBuffer): MetadataTable {
            // duplicate shares the mapped bytes but has its own position, limit and byte order.
            // Moving through the font here never changes the position of the caller's buffer.
            val buffer: ByteBuffer = byteBuffer.duplicate()
            // The font tables are read big-endian. The order switches to little-endian only at the
            // emoji metadata payload further down.
            buffer.order(ByteOrder.BIG_ENDIAN)

            (buffer as Buffer).position(buffer.position() + 4)

            // The table count is read as unsigned 16 bits, after the 4-byte version field of the
            // OpenType header. A count over 100 is rejected as unreadable.
            val tableCount: Int = buffer.getShort().toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (buffer as Buffer).position(buffer.position() + 6)
            var metaOffset: Long = -1L
            var tableIndex = 0
            // Each table record in the directory is 16 bytes: a tag, a skipped checksum, an
            // unsigned 32-bit offset and a skipped length. The loop stops at the first record
            // whose tag matches.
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
            // metaOffset stays -1 when no table matches, which falls through to the IOException at
            // the end.
            if (metaOffset != -1L) {
                (buffer as Buffer).position(buffer.position() + (metaOffset - buffer.position()).toInt())
                (buffer as Buffer).position(buffer.position() + 12)
                // Inside the meta table the first 12 header bytes are skipped, and then the
                // unsigned count of data maps is read.
                val entryCount: Long = buffer.getInt().toLong() and 0xffffffffL
                var entryIndex = 0
                // Each data map takes 12 bytes: a tag, an offset counted from the start of the
                // meta table, and a length that is read and discarded. The payload position is
                // metaOffset + dataOffset.
                while (entryIndex < entryCount) {
                    val tag: Int = buffer.getInt()
                    val dataOffset: Long = buffer.getInt().toLong() and 0xffffffffL
                    buffer.getInt()
                    // "Emji" or "emji"
                    if (1164798569 != tag && 1701669481 != tag) {
                        entryIndex++
                        continue
                    }
                    (buffer as Buffer).position((dataOffset + metaOffset).toInt())

                    val table = MetadataTable()
                    // The payload is a little-endian FlatBuffer. Its first 32-bit value is the
                    // offset from that point to the root table, and the MetadataList is attached
                    // at that root.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)

                    val rootOffset: Int = buffer.getInt(buffer.position())
                    val tablePosition: Int = buffer.position() + rootOffset
                    // protected Table.bb/bb_pos and private vtable_start/vtable_size prevent compiling; the public MetadataList.__assign does the same
                    /*
                    table.bb = buffer
                    table.bb_pos = tablePosition
                    val vtablePosition: Int = tablePosition - buffer.getInt(tablePosition)
                    table.vtable_start = vtablePosition
                    table.vtable_size = (table.bb as ByteBuffer).getShort(vtablePosition).toInt()
                    */
                    table.__assign(tablePosition, buffer)
                    // Only the first data map with a matching tag is used. Later maps are never
                    // read.
                    return table
                }
            }
            // Reached when the font has no matching table, or when that table holds no emoji data
            // map. Callers see the same IOException in both cases.
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun W(idEvent: Long, realmDB: w_2): DutyEvent? {
            // Returns the event with this id only if it is active (status 1) and its type is in
            // the fixed set shared by X, Y, Z and a0. Otherwise the result is null.
            val query = realmDB.where(Event::class.java)
            query.equalTo("idEvent", idEvent)
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
            return query.findFirst()
        }

        @JvmStatic
        fun X(
            realmDB: w_2,
            userId: String,
            startTime: Long
        ): T_2<DutyEvent> {
            // All of the user's active events in the shared type set that start at or after
            // startTime, sorted by startTime from earliest to latest.
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            query.greaterThanOrEqualTo("startTime", startTime)
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
            // sort returns a new RealmResults view. Like other RealmResults it reflects later
            // changes to the data and must be used on the thread that owns realmDB.
            return query.findAll().sort("startTime", Sort.ASCENDING)
        }

        @JvmStatic
        fun Y(
            realmDB: w_2,
            userId: String?,
            idLog: Long,
            startTime: Long
        ): T_2<DutyEvent> {
            // Same as X, but also limited to a single daily log by idLog.
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            query.equalTo("idLog", idLog)
            query.greaterThanOrEqualTo("startTime", startTime)
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
            return query.findAll().sort("startTime", Sort.ASCENDING)
        }

        @JvmStatic
        fun Z(
            realmDB: w_2,
            userId: String?,
            logIds: Array<Long>,
            startTime: Long
        ): T_2<DutyEvent> {
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            // An empty id list matches nothing. Otherwise the log id must be one of logIds.
            if (logIds.isEmpty()) {
                query.alwaysFalse()
            } else {
                query.`in`("idLog", logIds)
            }
            query.greaterThanOrEqualTo("startTime", startTime)
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
            return query.findAll().sort("startTime", Sort.ASCENDING)
        }

        @JvmStatic
        fun a0(
            realmDB: w_2,
            userId: String,
            idLog: Long
        ): T_2<DutyEvent> {
            // Same filter as Y, but with no start-time bound: every active event of that type set
            // in the log, earliest first.
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            query.equalTo("idLog", idLog)
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
            return query.findAll().sort("startTime", Sort.ASCENDING)
        }

        @JvmStatic
        fun b0(
            realmDB: w_2,
            userId: String,
            startTime: Long
        ): T_2<DutyEvent> {
            // The user's active events of type 73 with one of six diagnostic codes, starting at or
            // after startTime. No sort is applied, so the order is whatever Realm returns.
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            query.equalTo("eventType", 73)
            query.equalTo("statusCode", 1)
            query.`in`("diagnosticCode", arrayOf("1", "2", "3", "4", "5", "6"))
            query.greaterThanOrEqualTo("startTime", startTime)
            return query.findAll()
        }

        @JvmStatic
        fun c0(startTime: Long, realmDB: w_2): T_2<DiagnosticEvent> {
            // Active type-73 events with diagnostic code "5" from every user. No user filter is
            // applied, unlike b0. The results are not sorted.
            val query = realmDB.where(Event::class.java)
            query.equalTo("eventType", 73)
            query.equalTo("diagnosticCode", "5")
            query.equalTo("statusCode", 1)
            query.greaterThanOrEqualTo("startTime", startTime)
            return query.findAll()
        }

        @JvmStatic
        fun d(context: Context, fuelCostId: Long) {
            val mapper = JsonMapper()
            // Adds the id to the stored list and writes the list back as JSON. The id is appended
            // even when it is already there, so duplicates can build up.
            val list: MutableList<Long> = C(context) ?: ArrayList()
            list.add(fuelCostId)
            val json = mapper.toJson(list)
            val sharedPreferences = context.getSharedPreferences(
                "default_app_prefs", 0
            )
            val edit = sharedPreferences.edit()
            edit.putString("un_deleted_fuel_cost", json)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. A following C call therefore already sees the new id.
            edit.apply()
        }

        @JvmStatic
        fun d0(realmDB: w_2, userId: String): T_2<DailyLog> {
            // Every daily log of the user, sorted by date with the earliest first.
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("userId", userId)
            return query.findAll().sort("date", Sort.ASCENDING)
        }

        @JvmStatic
        fun e(context: Context, fuelModel: FuelModel?) {
            val mapper = JsonMapper()
            val fuels: MutableList<FuelModel> = E(context) ?: ArrayList()
            // A null model leaves the list as it is, but the list is still written back. A missing
            // key then becomes an empty JSON array.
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
            // The user's active events of type 71 with one of seven single-letter diagnostic
            // codes, starting at or after startTime. Like b0, the result is not sorted.
            val query = realmDB.where(Event::class.java)
            query.equalTo("userId", userId)
            query.equalTo("eventType", 71)
            query.equalTo("statusCode", 1)
            query.`in`("diagnosticCode", arrayOf("P", "E", "T", "L", "R", "S", "V"))
            query.greaterThanOrEqualTo("startTime", startTime)
            return query.findAll()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun f(sb: StringBuilder, obj: Any?, transform: ((Any?) -> CharSequence)?) {
            // A non-null transform takes priority for every value, including null. Without it, a
            // null obj goes through StringBuilder's CharSequence overload, which appends the text
            // "null".
            if (transform != null) {
                sb.append(transform.invoke(obj))
            } else if (obj == null || obj is CharSequence) {
                sb.append(obj as CharSequence?)
            } else if (obj is Char) {
                sb.append(obj)
            } else {
                // Any other object is appended through its toString.
                sb.append(obj.toString() as CharSequence)
            }
        }

        @JvmStatic
        fun f0(idLog: Long, realmDB: w_2): Long {
            val dailyLog =
                realmDB.where(LogBase::class.java).equalTo("idLog", idLog).findFirst()
            // A missing log, a null violation list or an empty one all give 0. Otherwise the first
            // entry in list order with level 2 wins.
            if (dailyLog != null && dailyLog.getHosViolationListOrNew() != null && dailyLog.getHosViolationListOrNew().size > 0) {
                for (entry in dailyLog.getHosViolationListOrNew() as Iterable<RecordBase>) {
                    // The start of the log's first driving-limit violation (level 2, see c_2.d).
                    if (entry.getLevel() == 2) {
                        return entry.getStartTime()
                    }
                }
            }
            // A log whose violations include no level 2 entry also returns 0, so callers cannot
            // tell "no log" from "no such violation".
            return 0
        }

        @JvmStatic
        fun g(task: Task<*>, continuation: Continuation<Any?>): Any? {
            val result: Any?
            if (task.isComplete()) {
                // A completed task that failed rethrows its exception. This check comes before the
                // cancellation check, so a stored exception wins over cancellation.
                val error = task.getException()
                if (error != null) {
                    throw error
                }
                if (task.isCanceled()) {
                    throw CancellationException("Task $task was cancelled normally.")
                }
                // A completed task that succeeded returns its result directly, without suspending.
                result = task.getResult()
            } else {
                // An incomplete task suspends until it completes, then resumes continuation.
                val awaitTask: suspend () -> Any? = { task.await() }
                // startCoroutineUninterceptedOrReturn returns the value at once if await finishes
                // without suspending. Otherwise it returns the COROUTINE_SUSPENDED marker and
                // later resumes continuation with the result or the exception.
                result = awaitTask.startCoroutineUninterceptedOrReturn(continuation)
            }
            return result
        }

        @JvmStatic
        fun g0(idLog: Long, realmDB: w_2): DailyLog? {
            // Returns the first daily log with this id, or null if there is none.
            return realmDB.where(LogBase::class.java).equalTo("idLog", idLog).findFirst()
        }

        @JvmStatic
        fun h0(idLog: Long, realmDB: w_2): Long {
            // Same search as f0, and the same 0 result in each no-match case.
            val dailyLog =
                realmDB.where(LogBase::class.java).equalTo("idLog", idLog).findFirst()
            if (dailyLog != null && dailyLog.getHosViolationListOrNew() != null && dailyLog.getHosViolationListOrNew().size > 0) {
                for (entry in dailyLog.getHosViolationListOrNew() as Iterable<RecordBase>) {
                    // Same as f0, but matching level 3 (on-duty window).
                    if (entry.getLevel() == 3) {
                        return entry.getStartTime()
                    }
                }
            }
            return 0
        }

        @JvmStatic
        fun i(value: Int, min: Int, max: Int): Int {
            // Clamps value into min..max. Example: i(15, 0, 10) is 10, i(-3, 0, 10) is 0, and i(5,
            // 0, 10) stays 5.
            return if (value < min) min else if (value > max) max else value
        }

        @JvmStatic
        fun i0(context: Context, attributeId: Int): TypedValue? {
            // Resolves a theme attribute, following references (the true argument) until a final
            // value is reached. An attribute that the theme does not define gives null rather than
            // an empty TypedValue.
            val typedValue = TypedValue()
            return if (context.getTheme().resolveAttribute(attributeId, typedValue, true)) {
                typedValue
            } else {
                null
            }
        }

        @JvmStatic
        fun j(glide: b, list: ArrayList<Any?>): g_2 {
            // Builds a new Glide Registry from the Glide instance's pools, context and
            // experiments, then lets each GlideModule in list add components. Every element of
            // list must be a GlideModule, or the cast at the end throws.
            val bitmapPool = glide.getBitmapPool()
            val glideContext = glide.getGlideContext()
            val applicationContext = glideContext.getApplicationContext()
            val experiments = glideContext.getExperiments()
            val registry = g_2()
            // Image header parsers are tried in the order they are registered. The default parser
            // always comes first, and the ExifInterface-based one follows on API 27 and up.
            val headerParser = HeaderParser()
            // private Registry.imageHeaderParserRegistry prevents compiling; the public Registry.register does the same
            /*
            val parsers = registry.imageHeaderParserRegistry
            // The parser list is changed only while holding its lock.
            synchronized(parsers) {
                parsers.parsers.add(headerParser)
            }
            */
            registry.register(headerParser)
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 27) {
                registry.register(ExifInterfaceImageHeaderParser())
            }

            val resources = applicationContext.getResources()
            val headerParsers = registry.getImageHeaderParsers()
            val arrayPool = glide.getArrayPool()
            // The GIF ByteBuffer decoder is created once and shared. The stream GIF decoder below
            // wraps it, and it is also registered on its own for ByteBuffer input.
            val animationBufferDecoder = AnimationBufferDecoder(applicationContext, headerParsers, bitmapPool, arrayPool)
            val fileDescriptorDecoder = VideoDecoder.parcel(bitmapPool)
            // A single Downsampler serves the ByteBuffer, InputStream and ParcelFileDescriptor
            // Bitmap decoders, so they all share the same header parsers, display metrics and
            // pools.
            val sampler = BitmapSampler(
                registry.getImageHeaderParsers(),
                resources.getDisplayMetrics(),
                bitmapPool,
                arrayPool
            )
            val byteBufferDecoder: ResourceDecoder<ByteBuffer, Bitmap>
            val streamDecoder: ResourceDecoder<InputStream, Bitmap>
            // On API 28 and up, with the EnableImageDecoderForBitmaps experiment enabled, both
            // Bitmap decoders use ImageDecoder. The BitmapDrawable decoders wrap these same two,
            // so the choice reaches them as well.
            if (sdk >= 28 && experiments.isEnabled(GlideBuilder.EnableImageDecoderForBitmaps::class.java)) {
                streamDecoder = InputStreamBitmapImageDecoderResourceDecoder()
                byteBufferDecoder = ByteBufferBitmapImageDecoderResourceDecoder()
            } else {
                byteBufferDecoder = ByteBufferBitmapDecoder(sampler)
                streamDecoder = StreamBitmapDecoder(sampler, arrayPool)
            }

            // The animated WebP decoders that a later Glide registers here on API 28 and up
            // (AnimatedImageDecoder) do not exist in Glide 4.12.

            val uriDrawableDecoder = UriDrawableDecoder(applicationContext)
            val bitmapEncoder = BitmapFileEncoder(arrayPool)
            val bitmapBytesTranscoder = BitmapBytesTranscoder()
            val animationBytesTranscoder = GifDrawableBytesTranscoder()
            val contentResolver = applicationContext.getContentResolver()
            // Encoders for raw ByteBuffer and InputStream data, with the stream encoder drawing
            // buffers from the array pool.
            registry.append(ByteBuffer::class.java, ByteBufferEncoder())
            registry.append(InputStream::class.java, StreamEncoder(arrayPool))
            // Decoders are grouped under bucket names. For a given input and output type they are
            // tried in the order appended, and the first one that returns a resource wins.
            registry.append("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBufferDecoder)
            registry.append("Bitmap", InputStream::class.java, Bitmap::class.java, streamDecoder)
            val fingerprint = Build.FINGERPRINT
            // Build.FINGERPRINT is "robolectric" under the Robolectric test runtime. There, the
            // ParcelFileDescriptor Bitmap decoder and, further down, the ParcelFileDescriptor
            // rewinder are both left out.
            if ("robolectric" != fingerprint) {
                registry.append(
                    "Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java,
                    ParcelFileDescriptorBitmapDecoder(sampler)
                )
            }
            registry.append(
                "Bitmap", AssetFileDescriptor::class.java, Bitmap::class.java,
                VideoDecoder.asset(bitmapPool)
            )
            // Appended after the Downsampler-based ParcelFileDescriptor decoder, so this
            // video-frame decoder is tried second for that input. Under Robolectric it is the only
            // one.
            registry.append("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, fileDescriptorDecoder)
            // UnitModelLoader passes a model through unchanged as its own data, so an already
            // decoded Bitmap reaches UnitBitmapDecoder without being loaded again.
            registry.append(Bitmap::class.java, Bitmap::class.java, UnitModelLoader.Factory.getInstance())
            registry.append("Bitmap", Bitmap::class.java, Bitmap::class.java, UnitBitmapDecoder())
            registry.append(Bitmap::class.java, bitmapEncoder)
            // The BitmapDrawable decoders wrap the Bitmap decoders chosen above, so each input
            // type yields a drawable through the same Bitmap path.
            registry.append(
                "BitmapDrawable",
                ByteBuffer::class.java,
                BitmapDrawable::class.java,
                BitmapDrawableDecoder(resources, byteBufferDecoder)
            )
            registry.append(
                "BitmapDrawable",
                InputStream::class.java,
                BitmapDrawable::class.java,
                BitmapDrawableDecoder(resources, streamDecoder)
            )
            registry.append(
                "BitmapDrawable",
                ParcelFileDescriptor::class.java,
                BitmapDrawable::class.java,
                BitmapDrawableDecoder(resources, fileDescriptorDecoder)
            )
            registry.append(
                BitmapDrawable::class.java,
                BitmapDrawableEncoder(bitmapPool, bitmapEncoder)
            )
            // Animated images come from the "Animation" bucket. A stream is decoded by reading it
            // into a buffer and handing that to the shared ByteBuffer GIF decoder.
            registry.append(
                "Animation", InputStream::class.java, AnimatedDrawable::class.java,
                AnimationStreamDecoder(headerParsers, animationBufferDecoder, arrayPool)
            )
            registry.append("Animation", ByteBuffer::class.java, GifDrawable::class.java, animationBufferDecoder)
            registry.append(GifDrawable::class.java, GifDrawableEncoder())
            registry.append(GifDecoder::class.java, GifDecoder::class.java, UnitModelLoader.Factory.getInstance())
            registry.append("Bitmap", GifDecoder::class.java, Bitmap::class.java, GifFrameResourceDecoder(bitmapPool))
            // Uri models that name drawable resources decode to a Drawable here. The decoder is
            // then wrapped to turn that drawable into a Bitmap for Bitmap requests.
            registry.append("legacy_append", Uri::class.java, Drawable::class.java, uriDrawableDecoder)
            registry.append(
                "legacy_append",
                Uri::class.java,
                Bitmap::class.java,
                ResourceBitmapDecoder(uriDrawableDecoder, bitmapPool)
            )
            // Rewinders let a decoder that fails return its data to the start so the next decoder
            // in order can read it again. The InputStream one uses the array pool for buffering.
            registry.register(ByteBufferRewinder.Factory())
            registry.append(File::class.java, ByteBuffer::class.java, ByteBufferFileLoader.Factory())
            registry.append(File::class.java, InputStream::class.java, FileLoader.StreamFactory())
            registry.append("legacy_append", File::class.java, File::class.java, FileDecoder())
            registry.append(File::class.java, ParcelFileDescriptor::class.java, FileLoader.FileDescriptorFactory())
            registry.append(File::class.java, File::class.java, UnitModelLoader.Factory.getInstance())
            registry.register(InputStreamRewinder.Factory(arrayPool))
            if ("robolectric" != fingerprint) {
                registry.register(ParcelFileDescriptorRewinder.Factory())
            }
            val context = applicationContext
            // Loaders are registered for both int and Integer, because a resource id model may
            // arrive as either type. The context-based resource loaders (int to InputStream,
            // AssetFileDescriptor and Drawable, resource Uri to InputStream and
            // AssetFileDescriptor) that a later Glide registers here do not exist in Glide 4.12;
            // the Resources-based loaders below cover those ids.
            val primitiveInt = Integer.TYPE
            val boxedInt = Int::class.javaObjectType
            val uriLoader = ResourceLoader.UriFactory(resources)
            val assetLoader = ResourceLoader.AssetFileDescriptorFactory(resources)
            val resourceStreamLoader = ResourceLoader.StreamFactory(resources)
            // Each resource loader is shared between the boxed and primitive int keys, so both
            // forms of an id go through the same loader object.
            registry.append(boxedInt, Uri::class.java, uriLoader)
            registry.append(primitiveInt, Uri::class.java, uriLoader)
            registry.append(boxedInt, AssetFileDescriptor::class.java, assetLoader)
            registry.append(primitiveInt, AssetFileDescriptor::class.java, assetLoader)
            registry.append(boxedInt, InputStream::class.java, resourceStreamLoader)
            registry.append(primitiveInt, InputStream::class.java, resourceStreamLoader)
            // The data URL loaders are appended first for String and Uri models, so they are tried
            // before the string, asset and content loaders for the same model type.
            registry.append(String::class.java, InputStream::class.java, DataUrlLoader.StreamFactory<String>())
            registry.append(Uri::class.java, InputStream::class.java, DataUrlLoader.StreamFactory<Uri>())
            registry.append(String::class.java, InputStream::class.java, StringLoader.StreamFactory())
            registry.append(String::class.java, ParcelFileDescriptor::class.java, StringLoader.FileDescriptorFactory())
            registry.append(String::class.java, AssetFileDescriptor::class.java, StringLoader.AssetFileDescriptorFactory())
            registry.append(Uri::class.java, InputStream::class.java, AssetUriLoader.StreamFactory(context.getAssets()))
            registry.append(Uri::class.java, ParcelFileDescriptor::class.java, AssetUriLoader.FileDescriptorFactory(context.getAssets()))
            // The MediaStore thumbnail loaders come before the generic UriLoader factories, so
            // they are tried first for Uris they handle.
            registry.append(Uri::class.java, InputStream::class.java, MediaStoreImageThumbLoader.Factory(context))
            registry.append(Uri::class.java, InputStream::class.java, MediaStoreVideoThumbLoader.Factory(context))
            // On API 29 and up, the Q MediaStore loaders are added ahead of the generic UriLoader
            // factories for the same Uri types.
            if (sdk >= 29) {
                registry.append(Uri::class.java, InputStream::class.java, QMediaStoreUriLoader.InputStreamFactory(context))
                registry.append(
                    Uri::class.java,
                    ParcelFileDescriptor::class.java,
                    QMediaStoreUriLoader.FileDescriptorFactory(context)
                )
            }
            registry.append(Uri::class.java, InputStream::class.java, UriLoader.StreamFactory(contentResolver))
            registry.append(Uri::class.java, ParcelFileDescriptor::class.java, UriLoader.FileDescriptorFactory(contentResolver))
            registry.append(Uri::class.java, AssetFileDescriptor::class.java, UriLoader.AssetFileDescriptorFactory(contentResolver))
            registry.append(Uri::class.java, InputStream::class.java, UrlUriLoader.StreamFactory())
            registry.append(URL::class.java, InputStream::class.java, UrlLoader.StreamFactory())
            registry.append(Uri::class.java, File::class.java, MediaStoreFileLoader.Factory(context))
            registry.append(GlideUrl::class.java, InputStream::class.java, HttpGlideUrlLoader.Factory())
            registry.append(ByteArray::class.java, ByteBuffer::class.java, ByteArrayLoader.ByteBufferFactory())
            registry.append(ByteArray::class.java, InputStream::class.java, ByteArrayLoader.StreamFactory())
            // Pass-through loaders for Uri and Drawable models, so a Drawable model reaches
            // UnitDrawableDecoder unchanged.
            registry.append(Uri::class.java, Uri::class.java, UnitModelLoader.Factory.getInstance())
            registry.append(Drawable::class.java, Drawable::class.java, UnitModelLoader.Factory.getInstance())
            registry.append(
                "legacy_append",
                Drawable::class.java,
                Drawable::class.java,
                UnitDrawableDecoder()
            )
            // Transcoders convert a decoded resource into the type the request asks for: Bitmap to
            // BitmapDrawable, and Bitmap, Drawable or GIF to bytes.
            registry.register(
                Bitmap::class.java,
                BitmapDrawable::class.java,
                BitmapDrawableTranscoder(resources)
            )
            registry.register(
                Bitmap::class.java,
                ByteArray::class.java,
                bitmapBytesTranscoder
            )
            // The Drawable-to-bytes transcoder reuses the Bitmap and GIF byte transcoders
            // registered next to it, so all of them produce bytes the same way.
            registry.register(
                Drawable::class.java,
                ByteArray::class.java,
                DrawableBytesTranscoder(bitmapPool, bitmapBytesTranscoder, animationBytesTranscoder)
            )
            registry.register(
                AnimatedDrawable::class.java,
                ByteArray::class.java,
                animationBytesTranscoder
            )
            // On API 23 and up, ByteBuffer input can also be decoded as a video frame, both as a
            // Bitmap and as a BitmapDrawable. These go in the "legacy_append" bucket.
            if (sdk >= 23) {
                val byteBufferFrameDecoder = VideoDecoder.byteBuffer(bitmapPool)
                registry.append(
                    "legacy_append",
                    ByteBuffer::class.java,
                    Bitmap::class.java,
                    byteBufferFrameDecoder
                )
                registry.append(
                    "legacy_append",
                    ByteBuffer::class.java,
                    BitmapDrawable::class.java,
                    BitmapDrawableDecoder(resources, byteBufferFrameDecoder)
                )
            }
            // Each manifest module then registers its own components.
            val iterator = list.iterator()
            // Modules run after every built-in component has been added, so anything they append
            // is tried after the defaults. Modules run in list order.
            while (iterator.hasNext()) {
                (iterator.next() as GlideModule).registerComponents(applicationContext, glide, registry)
            }
            return registry
        }

        @JvmStatic
        fun j0(attributeId: Int, context: Context, defaultValue: Boolean): Boolean {
            // Returns the attribute as a boolean only when it resolves to TYPE_INT_BOOLEAN, where
            // any non-zero data means true. A missing attribute, or one of another type, gives
            // defaultValue.
            val typedValue: TypedValue? = i0(context, attributeId)
            return if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) typedValue.data != 0 else defaultValue
        }

        @JvmStatic
        fun k(
            receiver: Any?,
            completion: Continuation<Any?>,
            block: suspend Any?.() -> Any?
        ): Continuation<Unit> {
            // A suspend lambda builds its own continuation. Otherwise the wrapper depends on
            // whether the completion has an empty context.
            return block.createCoroutineUnintercepted(receiver, completion)
        }

        @JvmStatic
        fun k0(attributeId: Int, context: Context, componentName: String?): TypedValue {
            // Like i0, but a missing attribute throws IllegalArgumentException instead of
            // returning null. The message names componentName and the attribute's resource name.
            val typedValue: TypedValue? = i0(context, attributeId)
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
                // Opens DispatchActivity with a fixed set of intent flags. A null context does
                // nothing. When the context is not an Activity, startActivity relies on those
                // flags to be allowed.
                val intent = Intent(context, DispatchActivity::class.java)
                intent.addFlags(
                    268468224
                )
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun n0(view: View, onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
            // Stores the owner as a view tag under a fixed id, so code that knows that id can look
            // the owner up from the view.
            view.setTag(2131297275, onBackPressedDispatcherOwner)
        }

        @JvmStatic
        fun o0(textView: TextView, height: Int) {
            // Sets the distance from the view's top to its first baseline. API 28 and up use the
            // platform call. Below that, the top padding is set so that padding plus the font's
            // top (or ascent without font padding) equals height.
            c_2.m(height)
            if (Build.VERSION.SDK_INT >= 28) {
                textView.setFirstBaselineToTopHeight(height)
                return
            }
            val fontMetricsInt = textView.getPaint().getFontMetricsInt()
            val top = if (textView.getIncludeFontPadding()) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            // Padding changes only when height exceeds the font's own extent above the baseline.
            // Example: top = -38 and height 40 give a top padding of 40 + (-38) = 2. A height of
            // 38 or less leaves the padding unchanged.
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
            // Removes by value, since list holds Long: only the first occurrence of fuelCostId
            // goes, so a duplicate added twice by d still leaves one copy. A missing id changes
            // nothing, but the list is still written back.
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
            // Sets the distance from the last baseline to the view's bottom through bottom
            // padding. Example: a bottom (or descent without font padding) of 9 and height 20 give
            // a bottom padding of 11. If height is not above 9, nothing changes.
            val fontMetricsInt = textView.getPaint().getFontMetricsInt()
            val bottom = if (textView.getIncludeFontPadding())
                fontMetricsInt.bottom
            else
                fontMetricsInt.descent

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
            // Removes the first stored record equal to fuelModel by FuelModel's equals, then
            // writes the list back. A missing key is written back as an empty JSON array.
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
            // getFontMetricsInt(null) returns the font's recommended line spacing, which is the
            // base the extra spacing is measured from.
            val fontMetricsInt: Int = textView.getPaint().getFontMetricsInt(null)
            // The difference is added as extra spacing with multiplier 1.0. Example: a font
            // spacing of 38 and lineHeight 48 add 10 px per line. A smaller lineHeight gives a
            // negative extra value, which tightens the lines.
            if (lineHeight != fontMetricsInt) {
                textView.setLineSpacing((lineHeight - fontMetricsInt).toFloat(), 1.0f)
            }
        }

        @JvmStatic
        fun r0(textView: TextView, resId: Int) {
            // API 23 and up use the context-free setTextAppearance. Older APIs use the form that
            // takes the view's own context.
            if (Build.VERSION.SDK_INT >= 23) {
                textView.setTextAppearance(resId)
            } else {
                textView.setTextAppearance(textView.getContext(), resId)
            }
        }

        @JvmStatic
        fun s(view: View, id: Int): View? {
            // Searches only the direct children's subtrees, each child included, in child order.
            // The view itself is never matched, and a view that is not a ViewGroup gives null.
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
            // API 26 and up set the tooltip directly on the view. Below that, TooltipCompatHandler
            // sets it up, and a null or empty text removes the tooltip.
            if (Build.VERSION.SDK_INT >= 26) {
                view.setTooltipText(charSequence)
                return
            }
            // private TooltipCompatHandler.sPendingHandler/sActiveHandler/mAnchor/setPendingHandler/constructor and package-private hide prevent compiling; the public TooltipCompatHandler.setTooltipText does the same
            /*
            // A pending tooltip for this view is dropped before anything else.
            val pending = TooltipHandler.sPendingHandler
            if (pending != null && pending.mAnchor === view) {
                TooltipHandler.setPendingHandler(null)
            }
            // Empty or null text removes the tooltip. An active one for this view is hidden, and
            // long-click and hover handling are cleared.
            if (TextUtils.isEmpty(charSequence)) {
                val active = TooltipHandler.sActiveHandler
                if (active != null && active.mAnchor === view) {
                    active.hide()
                }
                view.setOnLongClickListener(null)
                view.setLongClickable(false)
                view.setOnHoverListener(null)
                return
            }
            // The handler is created and not stored here.
            TooltipHandler(view, charSequence)
            */
            TooltipHandler.setTooltipText(view, charSequence)
        }

        @JvmStatic
        fun t(idVehicle: Long, realmDB: w_2?): Int {
            // A null or closed Realm skips both lookups and returns 0. Otherwise the matching
            // Vehicle's counter, or failing that the LogEntry's sequence number, is raised by one
            // and stored. Example: a vehicle counter of 7 becomes 8, and 8 is returned.
            val vehicle =
                if (realmDB == null || realmDB.isClosed()) null else realmDB.where(Vehicle::class.java)
                    .equalTo("idVehicle", idVehicle).findFirst()
            if (vehicle != null) {
                // A Vehicle match takes precedence; a log's vehicle entry (LogEntry) is checked only
                // when no Vehicle has that id. The new counter is returned.
                val counter = vehicle.getCounter() + 1
                vehicle.setCounter(counter)
                return counter
            } else {
                val record =
                    if (realmDB == null || realmDB.isClosed()) null else realmDB.where(LogEntry::class.java)
                        .equalTo("idVehicle", idVehicle).findFirst()
                if (record != null) {
                    val counter = record.getSequenceNumber() + 1
                    record.setSequenceNumber(counter)
                    return counter
                } else {
                    // With no Vehicle and no LogEntry for idVehicle, nothing is changed and 0 is
                    // returned. A real counter value is always at least 1.
                    return 0
                }
            }
        }

        @JvmStatic
        fun t0(serverVersion: Int, context: Context, prefs: PrefsHolder) {
            // Shows an update dialog only when serverVersion is above the fixed 300 that the log
            // reports as the phone's version. An equal or lower server version does nothing.
            Log.d("showAppUpdateDialog", "phone: 300 server: $serverVersion")
            if (300 < serverVersion) {
                val updateCounter = Ref.IntRef()
                // The count is kept under a key tied to version 300. A missing key reads as 1.
                updateCounter.element = context.getSharedPreferences("default_app_prefs", 0).getInt("update_counter_version:300", 1)
                Log.d(
                    "showAppUpdateDialog",
                    "key: update_counter_version:300, updateCounter: " + updateCounter.element
                )
                val string: String
                // Below 6, the message also shows the remaining count, 6 - counter. Example: a
                // stored count of 2 shows 4. From 6 on, a different message without a count is
                // used.
                if (updateCounter.element < 6) {
                    string = context.getString(2131887136, serverVersion, 6 - updateCounter.element)
                } else {
                    string = context.getString(2131886593, serverVersion)
                }
                val builder = DialogBuilder(context, 2131952169)
                val string2: String =
                    context.getString(2131887135)

                builder.setTitle(string2)
                builder.setIcon(2131230977)
                // The dialog cannot be cancelled, so the positive button is the only way out
                // unless the negative button below is added.
                builder.setCancelable(false)
                builder.setMessage(string)
                builder.setPositiveButton(context.getString(2131887134), app.dialogs2.DialogClickListener(context, 5))
                // The negative button exists only while the count is below 6. Its listener
                // receives both prefs and the count holder.
                if (updateCounter.element < 6) {
                    val cancelText = context.getString(2131886186)
                    val listener = app.dialogs.DialogClickListener(prefs, updateCounter)
                    builder.setNegativeButton(cancelText, listener)
                }
                builder.create().show()
            }
        }

        @JvmStatic
        fun u(activity: Activity, view: View) {
            // If nothing has focus, or the focused view is not an EditText, view takes focus
            // first. The keyboard is then hidden using view's window token.
            if (activity.getCurrentFocus() == null || activity.getCurrentFocus() !is EditText) {
                view.requestFocus()
            }
            val systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE)

            (systemService as InputMethodManager).hideSoftInputFromWindow(
                view.getWindowToken(),
                0
            )
            // The window's soft-input mode is changed as well, so the keyboard's later behaviour
            // in this window follows the new mode and not just this one hide call.
            activity.getWindow().setSoftInputMode(3)
        }

        @JvmStatic
        fun u0(context: Context, parentView: View, text: String?) {
            // Shows a top snackbar with a fixed duration code, layout gravity, background colour
            // resource and text colour.
            val snackBar =
                TopSnackbar.make(parentView, text, 0)
            val snackbarLayout = snackBar.view

            // The snackbar's view must sit in a CoordinatorLayout, or this cast throws
            // ClassCastException.
            val layoutParams = snackbarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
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
            val trim = name.length > 4
            val shortName = if (trim) {
                name.substring(0, 3)
            } else name
            // Names longer than four characters are cut to their first three. The random suffix is
            // an integer from 0 to 99. Example: ("a_", "Driver", "_") could give "a_Dri_42". A
            // four-letter name is kept whole.
            return prefix + shortName + suffix + (Math.random() * 100).toInt()
        }

        @JvmStatic
        fun v0(context: Context, parentView: View, text: String?): TopSnackbar {
            // Like u0, but with a different duration code and gravity, and text allowed on several
            // lines. The snackbar is returned so the caller can dismiss it.
            val snackBar =
                TopSnackbar.make(parentView, text, -2)
            val snackbarLayout = snackBar.view

            val layoutParams = snackbarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 87
            snackbarLayout.setLayoutParams(layoutParams)
            snackbarLayout.setBackgroundColor(ContextSupport.getColor(context, 2131100460))
            val textView =
                snackbarLayout.findViewById<TextView>(2131296940)
            textView.setTextColor(-1)
            textView.setSingleLine(false)
            snackBar.show()
            return snackBar
        }

        @JvmStatic
        fun w(context: Context, attributeId: Int, defaultColor: Int): Int {
            // Resolves a colour attribute. A resource reference is looked up through
            // ContextCompat, and an inline value is used as its raw data. A missing attribute
            // gives defaultColor.
            val typedValue: TypedValue? = i0(context, attributeId)
            val color = if (typedValue != null) {
                val resourceId: Int = typedValue.resourceId
                // A resourceId of 0 means the attribute holds an inline value, such as a literal
                // colour, rather than a reference.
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
            // Same as u0, except for the background colour resource.
            val snackBar =
                TopSnackbar.make(parentView, text, 0)
            val snackbarLayout = snackBar.view

            val layoutParams = snackbarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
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
            // Like w, but the attribute is required: a missing value makes k0 throw, naming the
            // view's class as the component.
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
            // A top snackbar whose action button opens VehiclesActivity. It uses the same
            // background colour resource as w0 and the same duration code as v0.
            val snackBar =
                TopSnackbar.make(parentView, text, -2)
            val snackbarLayout = snackBar.view

            val layoutParams = snackbarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
            layoutParams.gravity = 55
            snackbarLayout.setLayoutParams(layoutParams)
            snackbarLayout.actionView.setTextColor(-1)
            val string: String =
                context.getString(2131886978)

            // The action opens the vehicles screen.
            val actionListener = View.OnClickListener {
                context.startActivity(Intent(context, VehiclesActivity::class.java))
            }
            snackBar.setAction(string, actionListener)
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
            // The dialog is tracked by the "tag_time" fragment tag, so an existing instance is
            // found and reused rather than stacked.
            val fragment = appCompatActivity.supportFragmentManager.findFragmentByTag("tag_time")
            var timeDialog: TimeDialogFragment? = fragment as? TimeDialogFragment
            // Arguments are set only on a newly created fragment. A reused fragment keeps the time
            // and time zone it was first given.
            if (timeDialog == null) {
                timeDialog = TimeDialogFragment()

                val bundle = Bundle()
                bundle.putBoolean("com.braneto.gooddeal.gps.FROM_ACTIVITY", true)
                bundle.putLong("com.braneto.gooddeal.gps.TIME", time)
                bundle.putString("com.braneto.gooddeal.gps.TIME_ZONE", timeZone)
                timeDialog.arguments = bundle
            }
            // isAdded stops a second show of a fragment that is already in the fragment manager.
            if (!timeDialog.isAdded) {
                timeDialog.show(appCompatActivity.supportFragmentManager, "tag_time")
            }
        }

        @JvmStatic
        fun z(context: Context): Array<String>? {
            val hashSet = HashSet<String>()
            // Without the accounts permission granted, the result is null rather than an empty
            // array.
            if (ContextSupport.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != 0) {
                return null
            }
            val accounts = AccountManager.get(context.getApplicationContext()).getAccounts()
            for (account in accounts) {
                val name: String = account.name
                // Only account names that contain "@" are kept. The HashSet removes duplicates, so
                // the array's order is not defined.
                if (name.contains("@")) {
                    hashSet.add(name)
                }
            }
            // With the permission granted but no matching accounts, an empty array is returned.
            return hashSet.toTypedArray()
        }

        @JvmStatic
        fun z0(context: Context?, text: String?) {
            if (context != null) {
                // Shows a toast with a fixed duration code. A null context does nothing.
                val toast = Toast.makeText(context, text, 1)
                // Custom gravity is set only below API 30. From API 30 the system places text
                // toasts itself.
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(16, 0, 0)
                }
                toast.show()
            }
        }
    }
}
