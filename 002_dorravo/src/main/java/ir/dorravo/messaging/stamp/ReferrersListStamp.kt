/*
 * Builds a list stamp with one map per record returned by getAllReferrerData. Each map has the
 * same keys as the single-referrer stamp plus "store", which tells records from different sources
 * apart.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object ReferrersListStamp : DynamicListStamp() {
    override val type: ParcelStampType = ParcelStampType.REFERRERS_LIST_STAMP

    /**
     * Throws MetrixException when no MetrixComponent is registered. An empty referrer collection
     * yields an empty list, and the output order follows the order of getAllReferrerData.
     */
    override fun collectStampData(): List<Map<String, Any?>> =
        (MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider"))
            .let {
                val referrerDatas = it.referrer().getAllReferrerData()
                referrerDatas.map { referrerData ->
                    mapOf(
                        "available" to referrerData.availability,
                        "store" to referrerData.store,
                        "ibt" to referrerData.installBeginTime,
                        "referralTime" to referrerData.referralTime,
                        "referrer" to referrerData.referrer
                    )
                }
            }
}
