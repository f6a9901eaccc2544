package ir.dorravo.eventstore

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.messaging.Parcel

/**
 * Stateless, so the shared instance serves everyone; each parcel gets an id from
 * generateId(16).
 */
internal class ParcelFactory : Function<List<Event>, Parcel> {

    override fun apply(eventList: List<Event>): Parcel =
            Parcel(IdGenerator.generateId(16), eventList)

    companion object {
        val instance = ParcelFactory()
    }
}
