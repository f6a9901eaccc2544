/*
 * Reads the current mobile and Wi-Fi state from Android system services and packs it into a
 * NetworkTypeInfo. The managers are fetched lazily, once, and may be null, so each lookup uses
 * safe calls and falls back to null or "unknown". getNetworkTypeInfo works through four steps in
 * order: radio type and generation, operator string, its split into codes, then cell id and area
 * code gated on location permission. getWifiBssid is a separate call gated on Wi-Fi state
 * permission.
 */
package ir.dorravo.localdata

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import ir.dorravo.utils.NetworkType.NetworkTypeInfo
import ir.dorravo.utils.PermissionChecker
import javax.inject.Inject

// DeviceNetworkInfo extracts current network information:
// * mobile network type and generation
// * mobile network and country codes of the network operator
// * cell id and location area code
// * wifi BSSID
internal class DeviceNetworkInfo @Inject constructor(val context: Context) {
    /**
     * Resolved on the first read of telephonyManager and cached after that; the safe cast leaves
     * null when the service is missing, which each caller handles with ?.
     */
    private val telephonyManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
            as? TelephonyManager
    }
    private val telephonyManager get() = telephonyManagerLazy.value
    private val connectivityManagerLazy = lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
    }
    val connectivityManager get() = connectivityManagerLazy.value
    private val wifiManagerLazy = lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE)
            as? WifiManager
    }
    private val wifiManager get() = wifiManagerLazy.value

    // TODO: Permission check
    // ACCESS_NETWORK_STATE
    // READ_PHONE_STATE
    fun getNetworkTypeInfo(): NetworkTypeInfo {
        // Local codes compared against TelephonyManager.networkType; a value outside 1 to 20 falls
        // to the else branch.
        val NETWORK_TYPE_GPRS = 1
        val NETWORK_TYPE_EDGE = 2
        val NETWORK_TYPE_UMTS = 3
        val NETWORK_TYPE_CDMA = 4
        val NETWORK_TYPE_EVDO_0 = 5
        val NETWORK_TYPE_EVDO_A = 6
        val NETWORK_TYPE_1xRTT = 7
        val NETWORK_TYPE_HSDPA = 8
        val NETWORK_TYPE_HSUPA = 9
        val NETWORK_TYPE_HSPA = 10
        val NETWORK_TYPE_IDEN = 11
        val NETWORK_TYPE_EVDO_B = 12
        val NETWORK_TYPE_LTE = 13
        val NETWORK_TYPE_EHRPD = 14
        val NETWORK_TYPE_HSPAP = 15
        val NETWORK_TYPE_GSM = 16
        val NETWORK_TYPE_TD_SCDMA = 17
        val NETWORK_TYPE_IWLAN = 18
        val NETWORK_TYPE_LTE_CA = 19
        val NETWORK_TYPE_NR = 20
        val UNKNOWN = "unknown"

        // Each code yields a (type, generation) pair, e.g. 13 gives lte and 4g. A null manager
        // makes the subject null, which matches no code, so both strings become "unknown".
        val (networkTypeStr, generationStr) = when (telephonyManager?.networkType) {
            NETWORK_TYPE_GPRS -> "gprs" to "2g"
            NETWORK_TYPE_EDGE -> "edge" to "2g"
            NETWORK_TYPE_UMTS -> "umts" to "3g"
            NETWORK_TYPE_CDMA -> "cdma" to "2g"
            NETWORK_TYPE_EVDO_0 -> "evdo_0" to "3g"
            NETWORK_TYPE_EVDO_A -> "evdo_a" to "3g"
            NETWORK_TYPE_1xRTT -> "1xrtt" to "2g"
            NETWORK_TYPE_HSDPA -> "hsdpa" to "3g"
            NETWORK_TYPE_HSUPA -> "hsupa" to "3g"
            NETWORK_TYPE_HSPA -> "hspa" to "3g"
            NETWORK_TYPE_IDEN -> "iden" to "2g"
            NETWORK_TYPE_EVDO_B -> "evdo_b" to "3g"
            NETWORK_TYPE_LTE -> "lte" to "4g"
            NETWORK_TYPE_EHRPD -> "ehrpd" to "3g"
            NETWORK_TYPE_HSPAP -> "hspap" to "3g"
            NETWORK_TYPE_GSM -> "gsm" to "2g"
            NETWORK_TYPE_TD_SCDMA -> "scdma" to "3g"
            NETWORK_TYPE_IWLAN -> "iwlan" to "4g"
            NETWORK_TYPE_LTE_CA -> "lte_ca" to "4g"
            NETWORK_TYPE_NR -> "nr" to "5g"
            else -> UNKNOWN to UNKNOWN
        }

        // Null when there is no phone radio, the SIM is absent, the operator string is empty, or
        // any read throws, so the split below sees only a non-empty string or null.
        val networkOperator: String? = try {
            //check the sim state
            if (telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_NONE ||
                telephonyManager?.simState == TelephonyManager.SIM_STATE_ABSENT
            ) {
                null
            } else {
                telephonyManager?.networkOperator
                // make sure network Mcc is not empty
                    ?.takeIf { it.isNotEmpty() }
            }
        } catch (e: Throwable) {
            null
        }

        // The first three characters are the country code and the rest the network code, e.g.
        // "43211" gives mcc 432 and mnc 11. toInt drops leading zeros, so "43201" gives mnc 1. A
        // three-character string leaves mnc null, and a shorter or non-numeric string leaves the
        // affected parts null.
        val (mobileNetworkCode, mobileCountryCode) = networkOperator?.let {
            val mnc = try {
                it.substring(3).toInt()
            } catch (e: Throwable) {
                null
            }
            val mcc = try {
                it.substring(0, 3).toInt()
            } catch (e: Throwable) {
                null
            }
            mnc to mcc
        } ?: (null to null)

        // allCellInfo and CellInfoGsm need API 17, so below it only the cellLocation path runs.
        val cellIdentityFeatureFailed = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1

        // Without either location permission both values are null, and any exception inside this
        // block also yields null to null.
        val (cid, lac) = try {
            // check permissions COARSE or FINE
            if (PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_COARSE_LOCATION) ||
                PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_FINE_LOCATION)
            ) {
                var cellId: Int? = null
                var areaCode: Int? = null
                if (!cellIdentityFeatureFailed) {
                    // Require API level 17+
                    val ci = telephonyManager?.allCellInfo
                        ?.filterIsInstance<CellInfoGsm>()?.firstOrNull()?.cellIdentity
                    // Only the first GSM cell counts; if the list holds none, both values stay
                    // null and the fallback below runs.
                    cellId = ci?.cid
                    areaCode = ci?.lac
                }

                // Fallback to default
                if (cellIdentityFeatureFailed || cellId == null && areaCode == null) {
                    // The cast needs a GsmCellLocation; a null or other location type throws and
                    // is caught below.
                    @Suppress("DEPRECATION")
                    val cellLocation = telephonyManager?.cellLocation as GsmCellLocation
                    cellId = cellLocation.cid
                    areaCode = cellLocation.lac
                }
                cellId to areaCode
            } else {
                null to null
            }
        } catch (e: Throwable) {
            null to null
        }

        return NetworkTypeInfo(networkTypeStr, generationStr, mobileNetworkCode, mobileCountryCode, cid, lac)
    }

    /**
     * Returns the current Wi-Fi BSSID only when PermissionChecker reports ACCESS_WIFI_STATE;
     * otherwise, or with no Wi-Fi manager, the result is null.
     */
    @SuppressLint("MissingPermission")
    fun getWifiBssid(): String? {
        return if (PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_WIFI_STATE)) {
            wifiManager?.connectionInfo?.bssid
        } else {
            null
        }
    }
}
