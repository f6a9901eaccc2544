/*
 * Describes the session-stop event as a Moshi-serializable data class; each property is read and
 * written under its @Json key, so time travels as timestamp and screenFlow as flow.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class SessionStopEvent(
    @Json(name = "type") override val type: EventType = EventType.SESSION_STOP,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "sendPriority") override val sendPriority: SendPriority,
    @Json(name = "flow") val screenFlow: List<String>? = null,
    @Json(name = "duration") val duration: Long,
    @Json(name = "connectionType") override val connectionType: String
) : Event()
