/*
 * Models a revenue event as an immutable record for JSON serialization, carrying session, amount,
 * currency and optional order details alongside the shared Event fields it overrides.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * Moshi generates this class's adapter at compile time; type defaults to REVENUE, and time is
 * written under the key timestamp rather than its property name.
 */
@JsonClass(generateAdapter = true)
internal data class Revenue(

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

    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,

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

) : Event()
