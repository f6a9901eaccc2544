package ir.dorravo.messaging

import ir.dorravo.internal.utils.common.Time

/**
 * Base class for Parcel events, as opposed to stored [Event]s.
 */
internal abstract class ParcelEvent {

    abstract val type: EventType

    /**
     * The identifier of the event.
     */
    abstract val id: String

    /**
     * The time of the event.
     */
    abstract val time: Time

    /**
     * The connection type, as a [String].
     */
    abstract val connectionType: String

    /**
     * Equality compares ids only, and only when the other object is a ParcelEvent. hashCode uses
     * the same id to stay consistent.
     */
    override fun equals(other: Any?): Boolean = (other as? ParcelEvent)?.id == id

    override fun hashCode(): Int = id.hashCode()
}
