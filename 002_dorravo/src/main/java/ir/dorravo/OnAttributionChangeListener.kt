/*
 * Single-method callback that app code implements to receive AttributionData.
 */
package ir.dorravo

/**
 * Receives the attribution data on the main thread whenever it is stored or replayed.
 */
interface OnAttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}
