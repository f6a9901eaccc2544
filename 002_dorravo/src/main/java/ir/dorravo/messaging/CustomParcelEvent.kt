/*
 * Holds one custom event as an immutable ParcelEvent with session data, a name, string attributes
 * and numeric metrics; Moshi maps each field to the key given, so time travels as "timestamp", and
 * type defaults to CUSTOM.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class CustomParcelEvent(
    @Json(name = "type")
    override val type: EventType = EventType.CUSTOM,

    // Data
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "name")
    val name: String,
    @Json(name = "attributes")
    val attributes: Map<String, String?>,
    @Json(name = "metrics")
    val metrics: Map<String, Double>,
    @Json(name = "connectionType")
    override val connectionType: String
) : ParcelEvent()
