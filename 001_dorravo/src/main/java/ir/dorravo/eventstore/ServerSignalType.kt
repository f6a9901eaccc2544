package ir.dorravo.eventstore

import com.squareup.moshi.Json

enum class ServerSignalType {
    @Json(name = "fcmToken")
    FCM_TOKEN,

    @Json(name = "deepLinkReAttribution")
    DEEPLINK_RE_ATTRIBUTION,
}
