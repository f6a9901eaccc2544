/*
 * Acts as an (Event) -> Int, fetching the dispatcher's adapter anew on every call.
 */
package ir.dorravo.eventstore

/**
 * Measures an event as the character length of its JSON form.
 */
internal class EventSizeFunction(private val dispatcher: EventDispatcher) : (Event) -> Int {

    override fun invoke(event: Event): Int {
        val adapter = dispatcher.eventAdapter
        return adapter.toJson(event).length
    }

}
