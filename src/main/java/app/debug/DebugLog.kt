package app.debug

import android.util.Log

/**
 * Debug logging, and the codes of the settings enums (R8 unboxed them into 1-based ordinals) that
 * the callers compare with.
 */
object DebugLog {

    @JvmStatic
    fun logValue(value: Any?, label: String, tag: String) {
        Log.d(tag, label + value)
    }

    /**
     * Ordinals 11 and 12: the cargo types a 30-minute break applies to (1 property, 3 oil well;
     * 2 passenger has none). Ordinal 18: the rest-break setting "enabled" (1; 2 is off).
     */
    @JvmStatic
    fun getDutyCode(ordinal: Int): Int = when (ordinal) {
        11 -> 1
        12 -> 3
        18 -> 1
        else -> throw IllegalArgumentException("No code for ordinal $ordinal")
    }

    @JvmStatic
    fun codeOf(ordinal: Int): Int = getDutyCode(ordinal)
}
