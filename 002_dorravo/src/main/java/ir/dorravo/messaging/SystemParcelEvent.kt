/*
 * Declares SystemParcelEvent for Moshi: a ParcelEvent carrying a named message, a string map and a
 * connection type.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class SystemParcelEvent(
    @Json(name = "type") override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id") override val id: String,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "name") val messageName: MetrixMessage,
    @Json(name = "data") val data: Map<String, String>,
    @Json(name = "connectionType") override val connectionType: String
) : ParcelEvent()
