/*
 * Base for parcel events whose identity is the id alone, so sets and maps keep one event per id,
 * whatever its type or time.
 */
package ir.dorravo.eventstore

import ir.dorravo.utils.Time

internal abstract class ParcelEvent {
    abstract val type: EventType

    abstract val id: String
    abstract val time: Time

    // Equality is based on the event id
    override fun equals(other: Any?): Boolean {
        return other is ParcelEvent && id == other.id
    }

    /**
     * The hash uses only the id, keeping it consistent with the id-based equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
