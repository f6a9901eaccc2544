package ir.dorravo.eventstore

/**
 * Measures an event as the character length of its JSON form.
 */
internal class ParcelSizeFunction(private val container: EventDispatcher) : (Event) -> Int {

    override fun invoke(event: Event): Int {
        val adapter = container.eventAdapter
        return adapter.toJson(event).length
    }

}
