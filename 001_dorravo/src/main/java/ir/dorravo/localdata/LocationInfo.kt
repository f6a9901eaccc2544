/*
 * Pairs nullable coordinates with an optional address breakdown.
 */
package ir.dorravo.localdata

data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?,
)
