/*
 * Event carrying a message name and a string map. Moshi serializes it with the JSON keys
 * "timestamp" for time and "name" for messageName.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.ParcelEvent
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
data class SystemParcelEvent(
    @Json(name = "type") override val type: EventType,
    @Json(name = "id") override val id: String,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "name") val messageName: MetrixMessage,
    @Json(name = "data") val data: Map<String, String>,
) : ParcelEvent()
