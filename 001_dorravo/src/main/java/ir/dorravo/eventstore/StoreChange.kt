/*
 * Changes published by the store. A removal carries only the event id.
 */
package ir.dorravo.eventstore

internal sealed class StoreChange {
    class EventStored(val storedEvent: Event) : StoreChange()
    class EventRemoved(val eventId: String) : StoreChange()
}
