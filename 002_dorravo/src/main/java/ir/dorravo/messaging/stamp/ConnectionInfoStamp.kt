/*
 * Builds the connection info stamp from the network type reported by the MetrixComponent's network
 * info helper, and throws MetrixException when no component is available.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.NetworkType

object ConnectionInfoStamp : DynamicStamp() {
    override val type = ParcelStampType.CONNECTION_INFO_STAMP
    override fun collectStampData(): Map<String, Any?> {
        MetrixInternals.getComponent(MetrixComponent::class.java)?.let {
            val network: NetworkType = it.networkInfoHelper().getNetworkType()
            // connectionType holds the network type's name in every case; the branches below only
            // add keys to it.
            val data = mutableMapOf<String, Any?>("connectionType" to network.name)
            when (network) {
                is NetworkType.Mobile -> {
                    // A mobile network adds seven keys, and dataAvailability is always true on
                    // this path.
                    data["networkType"] = network.dataNetwork
                    data["dataAvailability"] = true
                    data["networkGeneration"] = network.generation
                    data["mnc"] = network.mnc
                    data["mcc"] = network.mcc
                    data["gsmCid"] = network.cid
                    data["gsmLac"] = network.lac
                }
                is NetworkType.Wifi -> {
                    // For Wi-Fi only the router BSSID is added, giving a two-entry map; any other
                    // type leaves connectionType as the sole entry.
                    data["wifiRouterBSSId"] = network.bssid
                }
                else -> {
                }
            }
            return data
        } ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
