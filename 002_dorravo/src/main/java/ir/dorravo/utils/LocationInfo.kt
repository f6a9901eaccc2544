/*
 * Holds optional coordinates and address details, and any of its fields may be null.
 */
package ir.dorravo.utils

internal data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?
)
