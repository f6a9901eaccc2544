/*
 * Config stamp with one attribute, timestamp, read from nowMillis() anew on each attributes()
 * call.
 */
package ir.dorravo.sending.stamp

import ir.dorravo.utils.nowMillis

internal class ConfigStampProvider : MapStamp() {

    override fun attributes(): Map<String, Any?> {
        return mapOf(
                "timestamp" to nowMillis()
        )
    }

    override fun getStampData(): StampType = stampType

    private val stampType: StampType = StampType.CONFIG_STAMP
}
