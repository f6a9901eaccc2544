package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The app secret: its id and the four parts that take part in the request signature. All fields
 * are required in JSON.
 */
@JsonClass(generateAdapter = true)
internal data class SDKSignature(
    @Json(name = "secretId")
    val secretId: Int,
    @Json(name = "info1")
    val info1: Long,
    @Json(name = "info2")
    val info2: Long,
    @Json(name = "info3")
    val info3: Long,
    @Json(name = "info4")
    val info4: Long
)
