/*
 * Turns Retrofit call outcomes into EventBus posts, with kind choosing the event shape: kind 1
 * posts a ResultOnlyEvent, and every other kind posts a sticky
 * UnidentifiedChangeEventsFinishedEvent. On success the parsed body receives the HTTP code. On an
 * error status the error body is converted to BaseResults by a converter from a freshly built
 * Retrofit. On a call failure a fixed failed BaseResults is posted. The companion holds okio byte
 * helpers, a hex decoder, a lenient base64 decoder that returns null instead of throwing, and a
 * one-segment Path builder.
 */
package api.callback

import app.currentdata.ApiClient
import app.event2.ResultOnlyEvent
import app.event2.UnidentifiedChangeEventsFinishedEvent
import app.registration.net.RealmHelper
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Path
import android.os.Bundle
import android.util.Log
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults
import okio.ByteString as ByteData
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.Serializable
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * kind is fixed at construction and read on every callback. Only the value 1 selects
 * ResultOnlyEvent, so the two-argument constructor's 22 takes the sticky change-event path.
 */
open class ApiCallbackHandler(val kind: Int) : Callback<Any?> {

    constructor(first: Any?, second: Any?) : this(22) {
        // constant check; never throws
        if (!(0.0f <= 0.0f)) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Call failures get a BaseResults with success false and code -1, so subscribers receive the
     * same event types as for HTTP errors.
     */
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        if (kind == 1) {
            val baseResults = BaseResults(false, -1, "")
            EventBus.getDefault().post(ResultOnlyEvent(baseResults))
        } else {
            val baseResults = BaseResults(false, -1, "")
            EventBus.getDefault().postSticky(UnidentifiedChangeEventsFinishedEvent(null, baseResults))
        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        if (kind == 1) {
            // parseResponse's result is cast to this branch's result type. A null result skips the
            // status assignment but is still posted on success.
            val results = RealmHelper.parseResponse(call, "call", response, "response") as BaseResults?
            results?.statusCode = response.code()
            if (response.isSuccessful) {
                EventBus.getDefault().post(ResultOnlyEvent(results))
            } else {
                // A Retrofit is built from the shared builder each time an error arrives, so the
                // error body is read with that builder's converters.
                val retrofit = ApiClient.retrofitBuilder.build()
                val converter = retrofit
                    .responseBodyConverter<BaseResults>(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                val baseResults = try {
                    converter.convert(response.errorBody()!!)
                } catch (ex: IOException) {
                    // If converting the error body throws IOException, the exception message and a
                    // status of 500 describe the error instead.
                    BaseResults(false, 0, ex.message).apply {
                        setStatusCode(500)
                    }
                }
                // getErrorBus picks the bus from the result and the response, and the same event
                // type as on success then carries the error.
                RealmHelper.getErrorBus(baseResults, response).post(ResultOnlyEvent(baseResults))
            }
        } else {
            val results = RealmHelper.parseResponse(call, "call", response, "response") as ChangeEventResults?
            results?.statusCode = response.code()
            if (response.isSuccessful) {
                // A sticky post lets a subscriber that registers later still receive the last
                // event. Success fills the first slot and errors fill the second.
                EventBus.getDefault().postSticky(UnidentifiedChangeEventsFinishedEvent(results, null))
            } else {
                val retrofit = ApiClient.retrofitBuilder.build()
                val converter = retrofit
                    .responseBodyConverter<BaseResults>(BaseResults::class.java, arrayOfNulls<Annotation>(0))
                val baseResults = try {
                    converter.convert(response.errorBody()!!)
                } catch (ex: IOException) {
                    BaseResults(false, 0, ex.message).apply {
                        setStatusCode(500)
                    }
                }
                RealmHelper.getErrorBus(baseResults, response).postSticky(UnidentifiedChangeEventsFinishedEvent(null, baseResults))
            }
        }
    }

    fun onStart() {
        // no-op
    }

    fun putBitmap(pool: Any?, bitmap: Bitmap) {
        // no-op
    }

    fun onSerializableEvent(event: Int, payload: Serializable) {
        // no-op
    }

    fun clearMemory() {
        // no-op
    }

    /**
     * This only writes a debug line, and only when debug logging is enabled for that tag.
     */
    fun logToFirebaseAnalytics(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, config)
        return bitmap
    }

    fun getIdentifier(): String? = null

    fun b(activity: Activity) {
        // no-op
    }

    /**
     * Kind 6 gives an ArrayDeque. Every other kind, including 1 and 22, gives an insertion-ordered
     * LinkedHashMap.
     */
    fun createCollection(): Any = when (kind) {
        6 -> ArrayDeque<Any?>()
        else -> LinkedHashMap<Any?, Any?>()
    }

    fun onTrimMemory(level: Int) {
        // no-op
    }

    fun createList(): Any = ArrayList<Any?>()

    fun onReset() {
        // no-op
    }

    fun onStop() {
        // no-op
    }

    /**
     * Like createBitmap, this allocates a fresh bitmap through Bitmap.createBitmap, and no pool is
     * consulted.
     */
    fun createBitmapFromPool(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, config)
        return bitmap
    }

    fun recycleBitmap(bitmap: Bitmap) {
        // After recycle the bitmap's pixels are released, so callers must not draw or read it
        // afterwards.
        bitmap.recycle()
    }

    companion object {

        @JvmStatic
        fun ofBytes(bytes: ByteArray): ByteData {
            val size = bytes.size
            // The whole array is the range, so an empty array yields empty data.
            // toByteString checks the offset and count against the array.
            return with(ByteData) { bytes.toByteString(0, size) }
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteData {
            // Two hex digits make one byte, so an odd length is rejected before any parsing.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                // Character.digit returns -1 for a character that is not a hex digit, which the
                // check below rejects. Both upper and lower case are accepted.
                val h1 = Character.digit(hex[i * 2], 16)
                val d2 = Character.digit(hex[i * 2 + 1], 16)
                require(h1 >= 0 && d2 >= 0) { "Unexpected hex string: $hex" }
                // For "a5", h1 is 10, which shifts to 160; adding 5 gives 165, stored as the
                // signed byte -91.
                val d1 = h1 shl 4
                result[i] = (d1 + d2).toByte()
            }
            return ByteData.of(*result)
        }

        @JvmStatic
        fun String.encodeUtf8(): ByteData {
            val data = with(ByteData) { this@encodeUtf8.encodeUtf8() }
            return data
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            // The path starts at the first point and adds one straight segment to the second.
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        /**
         * Parser base64 que não lança IOException:
         * - retorna null se houver caractere fora do alfabeto
         * - ignora espaços, tabs e quebras de linha
         * - ignora padding '=' ao final
         */
        @JvmStatic
        fun String.decodeBase64(): ByteData? {
            // Descarta padding '=' e espaços no final
            var end = length
            // Only trailing characters are stripped here. Padding or whitespace inside the text is
            // handled by the main loop.
            while (end > 0) {
                val c = this[end - 1]
                if (c == '=' || c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                    end--
                } else break
            }

            // Tamanho máximo aproximado
            val outLen = (end * 6L / 8L).toInt()
            // end still counts inner whitespace, so this size can exceed the number of bytes
            // written; the result is trimmed below. For "TWE=", end is 3 and the size is 3*6/8 =
            // 2.
            val out = ByteArray(outLen)

            var outPos = 0
            var buffer = 0
            var bits = 0
            var count = 0

            var i = 0
            while (i < end) {
                val c = this[i].code
                val decoded: Int
                when (c) {
                    in 'A'.code..'Z'.code -> decoded = (c - 'A'.code)
                    in 'a'.code..'z'.code -> decoded = (c - 'a'.code + 26)
                    in '0'.code..'9'.code -> decoded = (c - '0'.code + 52)
                    '+'.code, '-'.code -> decoded = 62 // base64url
                    '/'.code, '_'.code -> decoded = 63 // base64url
                    '\n'.code, '\r'.code, ' '.code, '\t'.code -> {
                        i++
                        continue
                    }
                    else -> return null // caractere inválido (inclui '=' no meio ou símbolos não suportados)
                }
                // Each character adds 6 bits, and once 8 or more are pending the top 8 are
                // written. Left shifts drop old high bits, which does no harm because at most 14
                // low bits are ever read.
                buffer = (buffer shl 6) or decoded
                bits += 6
                // count includes only alphabet characters, not skipped whitespace, and feeds the
                // group check below.
                count++
                if (bits >= 8) {
                    bits -= 8
                    // For "TWE=", T=19 and W=22 build a buffer of 1238 with 12 bits, which emits
                    // (1238 shr 4) and 0xFF = 77. Then a=26 emits 102 and leaves 2 bits.
                    out[outPos++] = ((buffer shr bits) and 0xFF).toByte()
                }
                i++
            }

            // Um único caractere no último grupo não forma um byte
            if (count % 4 == 1) return null

            // The array is copied only when fewer bytes were written than allocated, for example
            // with inner whitespace. "TWE=" fills both slots, so out is used directly.
            return if (outPos == out.size) ByteData.of(*out) else ByteData.of(*out.copyOf(outPos))
        }
    }
}
