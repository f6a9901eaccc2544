/*
 * Save carries a whole Event; Remove carries only an id, which its second constructor takes from
 * an Event.
 */
package ir.dorravo.messaging

internal sealed class PersistAction {
    class Save(val storedEvent: Event) : PersistAction()
    class Remove(val eventId: String) : PersistAction() {
        constructor(storedEvent: Event) : this(storedEvent.id)
    }
}
