/*
 * Declares the data hook for stamps shaped as a single map; subclasses decide how it is written.
 */
package ir.dorravo.messaging.stamp

/**
 * Stamp whose data is one JSON object.
 */
abstract class MapStamp : ParcelStamp() {
    abstract fun collectStampData(): Map<String, Any?>
}
