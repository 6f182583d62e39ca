package util

object FormatUtils {

    /** Appends pattern formatted with the first count of args. */
    @JvmStatic
    fun appendFormatted(args: Array<Any?>, count: Int, pattern: String, sb: StringBuilder) {
        sb.append(String.format(pattern, *args.copyOf(count)))
    }
}
