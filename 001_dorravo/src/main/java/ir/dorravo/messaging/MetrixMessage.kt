/*
 * Message kinds that Moshi reads and writes under the @Json names.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json

enum class MetrixMessage {
    @Json(name = "fcmToken")
    FCM_TOKEN,

    @Json(name = "deepLinkReAttribution")
    DEEPLINK_RE_ATTRIBUTION,
}
