/*
 * Describes the event recorded when a session starts, carrying the session's id and number next to
 * the common Event fields; Moshi maps each property to the JSON key named in its annotation.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * Because type defaults to EventType.SESSION_START, JSON without a "type" key still decodes, and
 * the event gets that default.
 */
@JsonClass(generateAdapter = true)
internal data class SessionStartEvent(
    @Json(name = "type")
    override val type: EventType = EventType.SESSION_START,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,
    @Json(name = "connectionType")
    override val connectionType: String
): Event()
