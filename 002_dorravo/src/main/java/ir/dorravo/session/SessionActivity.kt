/*
 * Holds a name, two Time values and a Long duration. Moshi serializes it through a generated
 * adapter under keys matching the property names. Its toString leaves out startTime.
 */
package ir.dorravo.session

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal class SessionActivity(
    @Json(name = "name")
    val name: String,
    @Json(name = "startTime")
    var startTime: Time,
    @Json(name = "originalStartTime")
    var originalStartTime: Time,
    @Json(name = "duration")
    var duration: Long
) {
    override fun toString(): String = "SessionActivity(name='$name', originalStartTime='$originalStartTime', duration=$duration"
}
