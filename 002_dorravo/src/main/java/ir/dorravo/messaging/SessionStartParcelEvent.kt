package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/*
Parcel event counterpart of SessionStartEvent, without a send priority.
 */

@JsonClass(generateAdapter = true)
internal data class SessionStartParcelEvent(
        @Json(name = "type") override val type: EventType = EventType.SESSION_START,
        @Json(name = "id") override val id: String,
        @Json(name = "sessionId") val sessionId: String,
        @Json(name = "sessionNum") val sessionNum: Int,
        @Json(name = "timestamp") override val time: Time,
        @Json(name = "connectionType") override val connectionType: String,
) : ParcelEvent()
