/*
 * Base type for queued events: two events are equal, and hash alike, exactly when their id strings
 * match, whatever their other fields.
 */
package ir.dorravo.messaging

import ir.dorravo.internal.utils.common.Time

internal abstract class Event {
    abstract val type: EventType
    abstract val id: String
    abstract val time: Time
    abstract val sendPriority: SendPriority
    abstract val connectionType: String

    override fun equals(other: Any?): Boolean {
        return other is Event && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
