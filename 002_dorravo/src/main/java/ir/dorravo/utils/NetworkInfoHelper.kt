/*
 * Classifies the device's active connection into a NetworkType by querying the connectivity, Wi-Fi
 * and telephony system services. getNetworkType is the only public entry point. It checks
 * permissions, then chooses by API level between the capability-based path and the legacy
 * NetworkInfo path. For cellular links it calls getMobileNetwork, which combines radio technology,
 * operator codes and GSM cell identity from separate helpers. Each helper falls back to nulls or
 * "unknown" when a permission is missing or a call fails, instead of throwing.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import ir.dorravo.internal.log.Mlog

class NetworkInfoHelper(private val context: Context) {

    /**
     * Each service is looked up on first use. A missing or unexpected service becomes null, which
     * the callers below treat as absent data rather than as an error.
     */
    private val telephonyManager: TelephonyManager? by lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }
    private val connectivityManager: ConnectivityManager? by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private val wifiManager: WifiManager? by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    // get variable network info and return variable network type
    @SuppressLint("MissingPermission")
    fun getNetworkType(): NetworkType {
        // Without the network-state permission the result is Unknown, not NotConnected, and any
        // exception is logged and also becomes Unknown.
        return try {
            if (PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_NETWORK_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null manager, or no capabilities for the active network, returns
                    // NotConnected straight out of getNetworkType through this non-local return.
                    val networkCapabilities =
                        connectivityManager?.let {
                            val network = it.activeNetwork
                            it.getNetworkCapabilities(network)
                        } ?: return NetworkType.NotConnected

                    // Transports are tested in this order and the first match wins, so a network
                    // that reports both Wi-Fi and VPN is classified as Wifi.
                    when {
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            // The WifiInfo can be read from the capabilities only from Q onward.
                            // Before that it stays null and the BSSID lookup relies on
                            // WifiManager.
                            val wifiInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                networkCapabilities.transportInfo as? WifiInfo
                            } else {
                                null
                            }
                            NetworkType.Wifi(getWifiRouterBSSId(wifiInfo))
                        }

                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileNetwork()
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkType.VPN
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.Ethernet
                        else -> NetworkType.Unknown
                    }
                } else {
                    connectivityManager?.let {
                        // A NetworkInfo that exists but is not connected counts as NotConnected,
                        // the same as having none at all.
                        val networkInfo = it.activeNetworkInfo?.takeIf { it.isConnected }
                            ?: return NetworkType.NotConnected

                        when (networkInfo.type) {
                            // No WifiInfo is passed here, so the BSSID always comes from
                            // WifiManager.
                            ConnectivityManager.TYPE_WIFI -> NetworkType.Wifi(getWifiRouterBSSId())
                            ConnectivityManager.TYPE_MOBILE -> getMobileNetwork()
                            ConnectivityManager.TYPE_ETHERNET -> NetworkType.Ethernet
                            ConnectivityManager.TYPE_VPN -> NetworkType.VPN
                            else -> NetworkType.Unknown
                        }
                    } ?: NetworkType.NotConnected
                }
            } else NetworkType.Unknown
        } catch (e: Exception) {
            Mlog.error(tag = "Utils", message = "Failed to get network type in NetworkInfoHelper", error = e)
            return NetworkType.Unknown
        }
    }


    @SuppressLint("MissingPermission")
    private fun getWifiRouterBSSId(wifiInfo: WifiInfo? = null): String? {
        // From S onward only the supplied WifiInfo is used, so a null argument gives a null BSSID.
        // Below S the argument is ignored, even when it was set on Q or R, and WifiManager is read
        // if the Wi-Fi state permission is held.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wifiInfo?.bssid
        } else {
            if (PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_WIFI_STATE)) {
                wifiManager?.connectionInfo?.bssid
            } else {
                null
            }
        }
    }


    /**
     * Each of the three lookups falls back on its own, so a Mobile result can pair a known
     * technology with null operator or cell fields.
     */
    private fun getMobileNetwork() =
        getDataNetworkType()
            .let { (tech, generation) ->
                val (mnc, mcc) = getMncMccCodes()
                val (cellId, lac) = getGsmCellLocation()
                NetworkType.Mobile(tech, generation, mnc, mcc, cellId, lac)
            }

    /**
     * Extracts the MNC and MCC parts from the >Network< Operator string.
     * Not from SIM card, from network.
     * Returns a pair of MNC and MCC.
     */
    private fun getMncMccCodes(): Pair<Int?, Int?> {
        val networkOperator: String? = getNetworkOperator()
        // Both codes come from the same operator string, so a null operator gives null for both.
        return networkOperator?.let { getMnc(it) to getMcc(it) } ?: (null to null)
    }

    /**
     * Mobile Network Code
     */
    private fun getMnc(networkOperator: String?): Int? =
        try {
            // Everything after the first three characters is the MNC. For example, "12305" gives 5
            // because toInt drops the leading zero, and a string that is too short or not numeric
            // gives null.
            networkOperator?.substring(3)?.toInt()
        } catch (ignored: Throwable) {
            null
        }

    /**
     * Mobile Country Code
     */
    private fun getMcc(networkOperator: String?): Int? =
        try {
            // The first three characters are the MCC, so "12305" gives 123. A string shorter than
            // three characters throws inside substring and gives null.
            networkOperator?.substring(0, 3)?.toInt()
        } catch (ignored: Throwable) {
            null
        }

    private fun getNetworkOperator(): String? =
        try {
            // With a null manager neither comparison matches, and the null networkOperator below
            // still produces null.
            if (telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                null
            } else if (telephonyManager?.simState == TelephonyManager.SIM_STATE_ABSENT) {
                null
            } else {
                (telephonyManager?.networkOperator)
                    ?.takeIf { it.isNotEmpty() }
            }
        } catch (ignored: Throwable) {
            null
        }

    /**
     * Returns the string representation of t (tech) and g (generation) in a pair.
     */
    @SuppressLint("MissingPermission")
    private fun getDataNetworkType(): Pair<String, String> {
        // Without the phone-state permission both parts are "unknown" rather than null, so Mobile
        // always receives strings.
        if (!PermissionChecker.hasPermission(
                context,
                PermissionChecker.READ_PHONE_STATE
            )
        ) {
            return "unknown" to "unknown"
        }
        // From R onward the data network type is read, and earlier releases use the deprecated
        // networkType. A null manager falls through to the else branch.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            telephonyManager?.dataNetworkType
        } else {
            @Suppress("DEPRECATION")
            telephonyManager?.networkType
        }.let { networkType ->
            when (networkType) {
                // Each known constant maps to a lowercase technology label and its generation, so
                // LTE, for example, gives "lte" to "4g".
                TelephonyManager.NETWORK_TYPE_GPRS -> "gprs" to "2g"
                TelephonyManager.NETWORK_TYPE_EDGE -> "edge" to "2g"
                TelephonyManager.NETWORK_TYPE_UMTS -> "umts" to "3g"
                TelephonyManager.NETWORK_TYPE_CDMA -> "cdma" to "2g"
                TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa" to "3g"
                TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa" to "3g"
                TelephonyManager.NETWORK_TYPE_HSPA -> "hspa" to "3g"
                TelephonyManager.NETWORK_TYPE_IDEN -> "iden" to "2g"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0" to "3g"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a" to "3g"
                TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b" to "3g"
                TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt" to "2g"
                TelephonyManager.NETWORK_TYPE_LTE -> "lte" to "4g"
                TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd" to "3g"
                TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap" to "3g"
                TelephonyManager.NETWORK_TYPE_GSM -> "gsm" to "2g"
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "scdma" to "3g"
                TelephonyManager.NETWORK_TYPE_IWLAN -> "iwlan" to "4g"
                // NETWORK_TYPE_LTE_CA, hidden in the SDK
                19 -> "lte_ca" to "4g"
                TelephonyManager.NETWORK_TYPE_NR -> "nr" to "5g"
                else -> "unknown" to "unknown"
            }
        }
    }

    /**
     * Get cid and lac from the GSM Cell location
     */
    @SuppressLint("MissingPermission")
    private fun getGsmCellLocation(): Pair<Int?, Int?> =
        try {
            // Either location permission is enough. Without both, the cell identity is null in
            // both fields.
            if (
                PermissionChecker.hasPermission(
                    context,
                    PermissionChecker.ACCESS_COARSE_LOCATION
                ) ||
                PermissionChecker.hasPermission(
                    context,
                    PermissionChecker.ACCESS_FINE_LOCATION
                )
            ) {
                var cid: Int? = null
                var lac: Int? = null
                // The first GSM entry in allCellInfo is preferred, and cells of other types are
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    telephonyManager?.allCellInfo
                        ?.filterIsInstance<CellInfoGsm>()
                        ?.firstOrNull()
                        ?.cellIdentity
                        ?.let {
                            cid = it.cid
                            lac = it.lac
                        }
                }
                // The legacy cellLocation is read only when the cell info list gave nothing, which
                // always happens on releases below JELLY_BEAN_MR1.
                if (cid == null && lac == null) {
                    (telephonyManager?.cellLocation as GsmCellLocation)
                        .let {
                            cid = it.cid
                            lac = it.lac
                        }
                }
                cid to lac
            } else {
                null to null
            }
        } catch (ignored: Throwable) {
            // Anything thrown by the telephony calls or by the cast above gives null for both
            // fields.
            null to null
        }
}
