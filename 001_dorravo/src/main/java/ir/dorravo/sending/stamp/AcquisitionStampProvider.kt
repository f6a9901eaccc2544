/*
 * Stamp holding attribution data. Each attributes() call fetches the registered component, keeps
 * it in metrixInstance and returns source, campaign, adSet and ad from its attribution retriever.
 */
package ir.dorravo.sending.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal class AcquisitionStampProvider : MapStamp() {

    /**
     * Set only inside attributes(); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrixInstance: MetrixComponent

    override fun attributes(): Map<String, Any?> {
        // Throws MetrixException when no component is registered.
        val metrixComponent = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        metrixInstance = metrixComponent
        val acquisitionInfo = metrixComponent.attributionRetriever().attributionData

        return mapOf(
                "source" to acquisitionInfo.acquisitionSource,
                "campaign" to acquisitionInfo.acquisitionCampaign,
                "adSet" to acquisitionInfo.acquisitionAdSet,
                "ad" to acquisitionInfo.acquisitionAd
        )
    }

    override fun getStampData(): StampType = stampType

    private val stampType: StampType = StampType.ACQUISITION_INFO_STAMP
}
