/*
 * Declares the session-stop event as a ParcelEvent data class whose properties map to JSON keys
 * through @Json names, and asks Moshi to generate its adapter.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class SessionStopParcelEvent(
    @Json(name = "type") override val type: EventType = EventType.SESSION_STOP,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "flow") val screenFlow: List<String>? = null,
    @Json(name = "duration") val duration: Long,
    @Json(name = "connectionType") override val connectionType: String
) : ParcelEvent()
