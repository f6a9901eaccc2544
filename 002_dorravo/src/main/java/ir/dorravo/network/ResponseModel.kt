/*
 * Holds the server's reply to a parcel post. All four fields are required and map to JSON keys of
 * the same names.
 */
package ir.dorravo.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class ResponseModel(
    @Json(name = "status")
    val status: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "userId")
    val userId: String,
    @Json(name = "timestamp")
    val timestamp: Time
)
