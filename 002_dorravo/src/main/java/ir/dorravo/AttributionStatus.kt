/*
 * Enumerates the four attribution states a result can carry.
 */
package ir.dorravo

/**
 * The wire values are the constant names.
 */
enum class AttributionStatus {
    NOT_ATTRIBUTED_YET,
    ATTRIBUTED,
    ATTRIBUTION_NOT_NEEDED,
    UNKNOWN
}
