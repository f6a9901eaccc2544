/*
 * Holds an optional OAID and its limited-tracking flag, both null by default.
 */
package ir.dorravo.utils

data class OaidInfo(
    val oaid: String? = null,
    val isLimitedOaidTracking: Boolean? = null
) {
    fun notAvailable() = oaid.isNullOrBlank()
}
