/*
 * Builds the location stamp from the component's geoUtils, computed once on first use and then
 * cached by OneTimeComputedStamp.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object LocationInfoStamp : OneTimeComputedStamp() {
    override val type: ParcelStampType = ParcelStampType.LOCATION_INFO_STAMP

    override fun collectStampData(): Map<String, Any?> =
        (MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider"))
            .let {
                // getLocationInfo may return null, and then all three keys are still written with
                // null values. A missing addressInfo nulls only "address".
                val locationInfo = it.geoUtils().getLocationInfo()
                mapOf(
                    "lat" to locationInfo?.latitude,
                    "lon" to locationInfo?.longitude,
                    "address" to locationInfo?.addressInfo?.toMap()
                )
            }
}
