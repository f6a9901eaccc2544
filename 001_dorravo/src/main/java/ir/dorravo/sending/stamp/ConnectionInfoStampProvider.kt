/*
 * Stamp describing the current network connection. attributes() works out a NetworkType from the
 * component's network info helper, choosing the Android API by SDK level, and turns it into a map
 * whose connectionType key is always present. Cellular detail fields are added only for
 * NetworkTypeInfo, and the router BSSID only for Wifi. Any exception during detection is logged
 * and becomes Unknown.
 */
package ir.dorravo.sending.stamp

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.NetworkType
import ir.dorravo.utils.PermissionChecker
import ir.dorravo.utils.log.Mlog

internal class ConnectionInfoStampProvider : LazyMapStamp() {

    /**
     * Assigned on each attributes() call and unset before the first one.
     */
    lateinit var metrixInstance: MetrixComponent

    override fun attributes(): Map<String, Any?> {
        val metrixComponent = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        metrixInstance = metrixComponent

        val networkInfoHelper = metrixComponent.getDeviceNetworkInfo()

        val networkType: NetworkType = try {
            // Without ACCESS_NETWORK_STATE no API is queried and the result is Unknown.
            if (!PermissionChecker.hasPermission(networkInfoHelper.context, PermissionChecker.ACCESS_NETWORK_STATE)) {
                NetworkType.Unknown
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                networkInfoHelper.connectivityManager?.let { networkManager ->
                    val capabilities = networkManager.getNetworkCapabilities(networkInfoHelper.connectivityManager?.activeNetwork)
                    when {
                        capabilities !== null -> {
                            when {
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                                    NetworkType.Wifi(networkInfoHelper.wifiBssid)
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                                    networkInfoHelper.getNetworkTypeInfo()
                                else -> NetworkType.Unknown
                            }
                        }
                        else -> NetworkType.Unknown
                    }
                } ?: NetworkType.Unknown
            } else {
                // Before M the deprecated activeNetworkInfo is used: a present but unconnected
                // network gives Disconnected, and no active network gives Unknown.
                networkInfoHelper.connectivityManager?.let { networkManager ->
                    networkManager.activeNetworkInfo?.let {
                        if (!it.isConnected)
                            NetworkType.Disconnected
                        else when (it.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                NetworkType.Wifi(networkInfoHelper.wifiBssid)
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                                networkInfoHelper.getNetworkTypeInfo()
                            }
                            else -> NetworkType.Unknown
                        }
                    } ?: NetworkType.Unknown
                } ?: NetworkType.Unknown
            }
        } catch (e: Exception) {
            // Catching here means a failure in any branch still yields a map rather than an
            // exception from attributes().
            Mlog.error("Utils", "Failed to get network type in NetworkInfoHelper", e)
            NetworkType.Unknown
        }

        return mutableMapOf<String, Any?>("connectionType" to networkType.connectionType).apply {
            if (networkType is NetworkType.NetworkTypeInfo) {
                put("networkType", networkType.networkType)
                // Always true whenever cellular details are present; this code has no case that
                // sets it to false.
                put("dataAvailability", true)
                put("networkGeneration", networkType.networkGeneration)
                put("mnc", networkType.mnc)
                put("mcc", networkType.mcc)
                put("gsmCid", networkType.gsmCid)
                put("gsmLac", networkType.gsmLac)
            } else if (networkType is NetworkType.Wifi) {
                put("wifiRouterBSSId", networkType.bssid)
            }
        }
    }

    override fun getStampData(): StampType = stampType

    private val stampType: StampType = StampType.CONNECTION_INFO_STAMP
}
