/*
 * Holds one revenue event as a ParcelEvent subtype, with a Moshi-generated adapter; the factory
 * registers it under the REVENUE label.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * type defaults to REVENUE, so constructors can omit it; time uses the JSON key "timestamp", and
 * orderId is the only nullable field.
 */
@JsonClass(generateAdapter = true)
internal data class ParcelRevenue(
    @Json(name = "type")
    override val type: EventType = EventType.REVENUE,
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
    @Json(name = "revenue")
    val revenue: Double,
    @Json(name = "orderId")
    val orderId: String?,
    @Json(name = "currency")
    val currency: RevenueCurrency,
    @Json(name = "connectionType")
    override val connectionType: String
) : ParcelEvent()
