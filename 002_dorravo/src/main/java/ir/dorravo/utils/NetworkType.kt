/*
 * Models a device's connection as a closed set of variants, each with a fixed name string; only
 * Wifi and Mobile carry extra connection details.
 */
package ir.dorravo.utils

sealed class NetworkType(val name: String) {
    class Wifi(val bssid: String?) : NetworkType("wifi")
    class Mobile(
        val dataNetwork: String,
        val generation: String,
        val mnc: Int?,
        val mcc: Int?,
        val cid: Int?,
        val lac: Int?
    ) : NetworkType("mobile")

    object Unknown : NetworkType("unknown")
    object NotConnected : NetworkType("notConnected")
    object VPN : NetworkType("VPN")
    object Ethernet : NetworkType("ethernet")
}
