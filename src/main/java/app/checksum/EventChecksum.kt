package app.checksum

/**
 * The ELD event data check value (FMCSA ELD rule, Appendix A to Subpart B of Part 395, 4.4.5.1).
 * Callers first concatenate the event's fields with [appendFields], then take [compute] of the
 * result.
 */
object EventChecksum {

    /**
     * Appends each field's text to [builder] with no separator, in the order given: record type,
     * event code, date, time, vehicle miles, engine hours, latitude, longitude, CMV number, ELD
     * username. The order matters only to the text, not to the check value, which is a plain sum.
     */
    @JvmStatic
    fun appendFields(builder: StringBuilder, vararg fields: Any?) {
        for (field in fields) builder.append(field)
    }

    /**
     * Each letter and digit counts as its character code minus 48 ('1' is 1, 'A' is 17, 'a' is 49);
     * every other character counts 0. The lower byte of the sum is rotated left three times,
     * XORed with 0xC3 and written as two upper-case hex digits. For example "7" sums to 7, rotates
     * to 0x38, and 0x38 xor 0xC3 gives "FB".
     */
    @JvmStatic
    fun compute(data: String): String {
        var sum = 0
        for (c in data) {
            if (c in '0'..'9' || c in 'A'..'Z' || c in 'a'..'z') sum += c.code - 48
        }
        val low = sum and 0xFF
        val rotated = ((low shl 3) or (low ushr 5)) and 0xFF
        return String.format("%02X", rotated xor 0xC3)
    }
}
