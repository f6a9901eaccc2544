/*
 * Returns the user configuration's global attributes map as the data of a
 * USER_GLOBAL_ATTRIBUTES_STAMP, and fails with MetrixException if the MetrixComponent cannot be
 * retrieved.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object UserGlobalAttributesStamp : DynamicStamp() {
    override val type = ParcelStampType.USER_GLOBAL_ATTRIBUTES_STAMP

    override fun collectStampData(): Map<String, Any?> {
        val metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        val config = metrix.userConfiguration()

        // Keys and values come straight from the configuration, and nothing here filters or
        // renames them.
        return config.userGlobalAttributes
    }
}
