/*
 * Builds a Moshi adapter factory that handles ParcelEvent subclasses polymorphically, linking each
 * concrete class to a label stored in the JSON "type" field.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import ir.dorravo.utils.moshi.RuntimeJsonAdapterFactory

internal object ParcelEventAdapterFactory {
    fun build(): JsonAdapter.Factory {
        // The "type" key matches the field that ParcelRevenue declares with @Json(name = "type").
        val factory = RuntimeJsonAdapterFactory.of(ParcelEvent::class.java, "type")
        // Labels come from EventType.toString(), so renaming an enum value changes its JSON label.
        factory.registerSubtype(
            SessionStartParcelEvent::class.java,
            EventType.SESSION_START.toString()
        )
        factory.registerSubtype(
            SessionStopParcelEvent::class.java,
            EventType.SESSION_STOP.toString()
        )
        factory.registerSubtype(
            CustomParcelEvent::class.java,
            EventType.CUSTOM.toString()
        )
        factory.registerSubtype(
            SystemParcelEvent::class.java,
            EventType.METRIX_MESSAGE.toString()
        )
        factory.registerSubtype(
            ParcelRevenue::class.java,
            EventType.REVENUE.toString()
        )
        return factory
    }
}
