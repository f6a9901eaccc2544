/*
 * Supplies the current user ID from the user ID holder as the data of a USER_INFO_STAMP, and
 * throws MetrixException when the MetrixComponent is missing.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

object UserInfoStamp : DynamicStamp() {
    override val type = ParcelStampType.USER_INFO_STAMP

    override fun collectStampData(): Map<String, Any?> {
        val metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        val userId = metrix.userIdHolder().userId
        // An empty ID is reported as null instead of an empty string.
        return mapOf("userId" to userId.let { if (it.isNotEmpty()) it else null })
    }
}
