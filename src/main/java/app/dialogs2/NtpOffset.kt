package app.dialogs2

import java.io.IOException
import java.net.InetAddress
import kotlin.math.abs
import org.apache.commons.net.ntp.NTPUDPClient

/** System property naming the NTP server; unset, no check is made and nothing is contacted. */
const val NTP_HOST_PROPERTY = "gdg.ntp.host"
/** System property with the server's UDP port; unset, the NTP port 123. */
const val NTP_PORT_PROPERTY = "gdg.ntp.port"

/** Largest offset taken as in sync: the ELD rule's 10 minutes of deviation from UTC. */
const val NTP_MAX_OFFSET_MS = 10 * 60 * 1000L

/**
 * Asks the configured NTP server for the clock offset. Returns the offset in ms (server minus
 * phone) when it exceeds NTP_MAX_OFFSET_MS, otherwise null; also null when no server is set or
 * the server does not answer.
 */
fun fetchNtpOffset(checker: NTPUDPClient): Long? {
    val host = System.getProperty(NTP_HOST_PROPERTY)
    if (host.isNullOrEmpty()) return null
    return try {
        checker.defaultTimeout = 5000
        checker.open()
        val info = checker.getTime(InetAddress.getByName(host), Integer.getInteger(NTP_PORT_PROPERTY, NTPUDPClient.DEFAULT_PORT))
        info.computeDetails()
        val offset = info.offset
        if (offset != null && abs(offset) > NTP_MAX_OFFSET_MS) offset else null
    } catch (e: IOException) {
        null
    } finally {
        checker.close()
    }
}
