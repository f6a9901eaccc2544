/*
 * Event data class whose JSON adapter Moshi generates; the JSON names map time to "timestamp" and
 * messageName to "name".
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class SystemEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,
    @Json(name = "name")
    val messageName: MetrixMessage,
    @Json(name = "data")
    val data: Map<String, String>,
    @Json(name = "connectionType")
    override val connectionType: String
): Event()
