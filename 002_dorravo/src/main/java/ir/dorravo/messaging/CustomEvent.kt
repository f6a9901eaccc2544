/*
 * Describes a named custom event tied to a session, carrying string attributes and numeric
 * metrics; Moshi serializes it through a generated adapter under the given Json names.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.internal.utils.common.Time

/**
 * Type defaults to CUSTOM, and the time field goes out under the key timestamp.
 */
@JsonClass(generateAdapter = true)
internal data class CustomEvent(
    @Json(name = "type")
    override val type: EventType = EventType.CUSTOM,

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

    @Json(name = "name")
    val name: String,

    @Json(name = "attributes")
    val attributes: Map<String, String>,

    @Json(name = "metrics")
    val metrics: Map<String, Double>,

    @Json(name = "connectionType")
    override val connectionType: String

) : Event()
