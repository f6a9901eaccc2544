/*
 * Holds the session-start event as a Moshi-serialisable record of type, id, session id, session
 * number and time, where time is written under the JSON key timestamp.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.eventstore.EventType
import ir.dorravo.eventstore.ParcelEvent
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
internal data class SessionStartParcelEvent(
    @Json(name = "type")
    override val type: EventType,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time
) : ParcelEvent()
