/*
 * Builds a Moshi adapter factory that reads and writes Event subclasses polymorphically, picking
 * the concrete class from the JSON "type" field. Each build() call returns a new factory with the
 * five subtypes registered.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import ir.dorravo.utils.moshi.RuntimeJsonAdapterFactory

internal object EventAdapterFactory {
    fun build(): JsonAdapter.Factory {
        // The "type" JSON field picks the subclass. Each label is the EventType's toString(), its
        // wire name.
        val factory = RuntimeJsonAdapterFactory
            .of(Event::class.java, "type")
        factory.registerSubtype(SessionStartEvent::class.java, EventType.SESSION_START.toString())
        factory.registerSubtype(SessionStopEvent::class.java, EventType.SESSION_STOP.toString())
        factory.registerSubtype(CustomEvent::class.java, EventType.CUSTOM.toString())
        // SystemEvent travels under the METRIX_MESSAGE label, so system payloads round-trip under
        // that wire name.
        factory.registerSubtype(SystemEvent::class.java, EventType.METRIX_MESSAGE.toString())
        factory.registerSubtype(Revenue::class.java, EventType.REVENUE.toString())
        return factory
    }
}
