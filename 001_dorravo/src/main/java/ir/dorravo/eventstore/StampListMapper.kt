/*
 * Rx mapping step that delegates converting an event list to the dispatcher's toParcelEvents.
 */
package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Function

internal class StampListMapper(val dispatcher: EventDispatcher) : Function<List<Event>, List<Event>> {

    override fun apply(eventList: List<Event>): List<Event> {
        return dispatcher.toParcelEvents(eventList)
    }
}
