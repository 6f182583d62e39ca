package app.dialogs2

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's address as sent with requests (the "...FromDeviceIP" fields).
 */
object DeviceIdUtils {
    /**
     * First IPv4 address of an active, non-loopback interface; "" when there is none or the
     * interfaces can't be read.
     */
    @JvmStatic
    fun getDeviceId(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            for (networkInterface in interfaces.toList()) {
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                for (address in networkInterface.inetAddresses.toList()) {
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        return address.hostAddress ?: ""
                    }
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }
}
