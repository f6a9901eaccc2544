/*
 * Registers JSON adapters on a Moshi builder: one factory for Parcel, plus two polymorphic
 * factories keyed on a "type" field, one for Event and one for ParcelEvent. Both hierarchies map
 * the same five EventType names, so a stored event and its parcel form carry the same type value.
 */
package ir.dorravo

import com.squareup.moshi.Moshi
import ir.dorravo.eventstore.Event
import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.ParcelEvent
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.utils.moshi.RuntimeJsonAdapterFactory

object MoshiConfigurer : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        builder.add(ParcelAdapterFactory)

        // Each registerSubtype pairs a class with the string of an EventType as its label under
        // the type key. For example, CustomEvent is tied to EventType.CUSTOM.toString().
        val factory = RuntimeJsonAdapterFactory.of(Event::class.java, "type")
        factory.registerSubtype(SessionStartEvent::class.java, EventType.SESSION_START.toString())
        factory.registerSubtype(SessionStopEvent::class.java, EventType.SESSION_STOP.toString())
        factory.registerSubtype(CustomEvent::class.java, EventType.CUSTOM.toString())
        factory.registerSubtype(SystemEvent::class.java, EventType.METRIX_MESSAGE.toString())
        factory.registerSubtype(Revenue::class.java, EventType.REVENUE.toString())
        builder.add(factory)

        // This factory is kept separate because ParcelEvent is its own base type, so a new
        // EventType needs a subtype registered in both factories.
        val parcelFactory = RuntimeJsonAdapterFactory.of(ParcelEvent::class.java, "type")
        parcelFactory.registerSubtype(SessionStartParcelEvent::class.java, EventType.SESSION_START.toString())
        parcelFactory.registerSubtype(SessionStopParcelEvent::class.java, EventType.SESSION_STOP.toString())
        parcelFactory.registerSubtype(CustomParcelEvent::class.java, EventType.CUSTOM.toString())
        parcelFactory.registerSubtype(SystemParcelEvent::class.java, EventType.METRIX_MESSAGE.toString())
        parcelFactory.registerSubtype(ParcelRevenue::class.java, EventType.REVENUE.toString())
        builder.add(parcelFactory)
    }
}
