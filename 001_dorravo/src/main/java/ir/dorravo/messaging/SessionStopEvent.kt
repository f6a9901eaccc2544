/*
 * Describes the session-stop event handled by the event store, with its send priority, its
 * duration and an optional list of screen names stored under flow.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.eventstore.Event
import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.SendPriority
import ir.dorravo.utils.Time

/**
 * Only screenFlow may be null; every other property is required when decoding.
 */
@JsonClass(generateAdapter = true)
internal data class SessionStopEvent(
    @Json(name = "type")
    override val type: EventType,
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
    @Json(name = "flow")
    val screenFlow: List<String>?,
    @Json(name = "duration")
    val duration: Long,
) : Event()
