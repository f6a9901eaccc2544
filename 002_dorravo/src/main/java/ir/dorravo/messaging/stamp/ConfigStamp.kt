/*
 * Builds the config stamp, which holds only the current time in milliseconds, read at each
 * collection under timestamp.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.internal.utils.common.nowMillis

object ConfigStamp : DynamicStamp() {
    override val type = ParcelStampType.CONFIG_STAMP
    override fun collectStampData(): Map<String, Any?> {
        return mapOf("timestamp" to nowMillis())
    }
}
