/*
 * Builds the referrer stamp from the component's referrer source: availability, install-begin
 * time, referral time and the referrer value. It throws MetrixException when no MetrixComponent is
 * registered.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object ReferrerInfoStamp : DynamicStamp() {
    override val type: ParcelStampType = ParcelStampType.REFERRER_INFO_STAMP

    override fun collectStampData(): Map<String, Any?> =
        (MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider"))
            .let {
                // The result of getReferrerData is used without a null check, and each of its
                // fields is copied under its own key.
                val referrerData = it.referrer().getReferrerData()
                mapOf(
                    "available" to referrerData.availability,
                    "ibt" to referrerData.installBeginTime,
                    "referralTime" to referrerData.referralTime,
                    "referrer" to referrerData.referrer
                )
            }
}
