/*
 * Builds the acquisition stamp from the attribution data held by the MetrixComponent's attribution
 * manager, putting six of its values under fixed keys.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object AcquisitionStamp : DynamicStamp() {
    override val type = ParcelStampType.ACQUISITION_INFO_STAMP
    override fun collectStampData(): Map<String, Any?> {
        // The return inside let exits the function, so the elvis throw runs only when getComponent
        // yields no component.
        MetrixInternals.getComponent(MetrixComponent::class.java)?.let {
            val attData = it.attributionManager().attributionData
            return mapOf(
                "source" to attData.acquisitionSource,
                "campaign" to attData.acquisitionCampaign,
                "adSet" to attData.acquisitionAdSet,
                "ad" to attData.acquisitionAd,
                "trackerToken" to attData.trackerToken,
                "subId" to attData.acquisitionSubId
            )
        } ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
    }
}
