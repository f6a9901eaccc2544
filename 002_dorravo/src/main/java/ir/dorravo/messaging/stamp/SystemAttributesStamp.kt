/*
 * Reports the configured tracker token and store name as a SYSTEM_ATTRIBUTES_STAMP, reading them
 * from the user configuration on each collectStampData call.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object SystemAttributesStamp : DynamicStamp() {
    override val type = ParcelStampType.SYSTEM_ATTRIBUTES_STAMP

    override fun collectStampData(): Map<String, Any?> {
        val metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        val config = metrix.userConfiguration()

        // An empty string is mapped to null, so an unset token or store appears as a null value
        // rather than "".
        return mapOf(
            "trackerToken" to config.trackerToken.let { if (it.isNotEmpty()) it else null },
            "store" to config.storeName.let { if (it.isNotEmpty()) it else null }
        )
    }
}
