/*
 * Declares the data hook for stamps shaped as a list of maps; subclasses decide how it is written.
 */
package ir.dorravo.messaging.stamp

/**
 * Stamp whose data is a JSON array of objects.
 */
abstract class ListStamp : ParcelStamp() {
    abstract fun collectStampData(): List<Map<String, Any?>>
}
