/*
 * Holds the attribution fields that are read from or written to JSON. Every field is nullable and
 * defaults to null, so JSON that lacks any key still yields an object, with the missing fields
 * left null.
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributionData(
    @Json(name = "acquisitionAd")
    val acquisitionAd: String? = null,
    @Json(name = "acquisitionAdSet")
    val acquisitionAdSet: String? = null,
    @Json(name = "acquisitionCampaign")
    val acquisitionCampaign: String? = null,
    @Json(name = "acquisitionSource")
    val acquisitionSource: String? = null,
    @Json(name = "acquisitionSubId")
    val acquisitionSubId: String? = null,
    @Json(name = "attributionStatus")
    val attributionStatus: AttributionStatus? = null,
    @Json(name = "trackerToken")
    val trackerToken: String? = null
)
