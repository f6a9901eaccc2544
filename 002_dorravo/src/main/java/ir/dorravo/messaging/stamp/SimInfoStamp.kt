/*
 * Builds a SIM-related data map for a SIM_INFO_STAMP from the MetrixComponent's user configuration
 * and SIM helper, and throws MetrixException when that component cannot be retrieved.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object SimInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.SIM_INFO_STAMP

    override fun collectStampData(): Map<String, Any?> {
        val metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        val config = metrix.userConfiguration()
        val simInfoHelper = metrix.simInfoHelper()
        // Only the imsi and subscriberId lookups go through ifDeviceIdCollectionEnabled. The
        // subscription count and carrier are always read from the helper.
        return mapOf(
            "imsi" to config.ifDeviceIdCollectionEnabled { simInfoHelper.getIMSI() },
            "subscriberId" to config.ifDeviceIdCollectionEnabled { simInfoHelper.getSubscriberId() },
            "activeSubscription" to simInfoHelper.getActiveSubscriptionInfoCountMax(),
            "carrier" to simInfoHelper.getCarrier()
        )
    }
}
