/*
 * Wraps ApiClient and supplies the values each request needs: the global app ID, the holder's user
 * ID, and an authorization value that Authentication computes from a parcel's device-info stamp
 * and first event time. The Retrofit client is built once per instance. Each public method returns
 * the Call without executing it.
 */
package ir.dorravo.network

import ir.dorravo.AttributionData
import ir.dorravo.Authentication
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.network.ServiceGenerator
import ir.dorravo.messaging.StampedParcel
import ir.dorravo.messaging.stamp.OneTimeComputedStamp
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.removeNullValues
import retrofit2.Call

internal class NetworkCourier(
    private val userInfoHolder: UserInfoHolder,
    private val authentication: Authentication,
    moshi: MetrixMoshi
) {
    private val client: ApiClient = ServiceGenerator.createService(
        "https://analytics.example/",
        ApiClient::class.java,
        moshi
    )

    /**
     * Takes the parcelData of the first DEVICE_INFO_STAMP, passed through removeNullValues. The !!
     * throws NullPointerException when no such stamp exists, and the cast throws
     * ClassCastException if that stamp is not a OneTimeComputedStamp.
     */
    private fun getSendingDeviceInfo(parcel: StampedParcel): Map<String, Any?> {
        return parcel.stamps.firstOrNull { s -> s.type == ParcelStampType.DEVICE_INFO_STAMP }!!
            .let { (it as OneTimeComputedStamp).parcelData }
            .let { removeNullValues(it) }
    }

    /**
     * Authorization is built from the device info and the first event's time in millis. The parcel
     * needs at least one event.
     */
    fun postParcel(parcel: StampedParcel): Call<ResponseModel> {
        // Platform and SDK version are fixed strings, sent unchanged on every parcel post.
        return client.postParcel(
            appId = MetrixGlobals.appId,
            authorization = authentication.getAuthenticationValue(
                getSendingDeviceInfo(parcel),
                parcel.events[0].time.toMillis()
            ),
            platform = "Android-unity",
            version = "1.6.0",
            parcel = parcel
        )
    }

    fun getAttributionInfo(): Call<AttributionData> {
        // The user ID is read from the holder each time this is called, so it reflects the
        // holder's value at that moment.
        return client.getAttributionInfo(
            appId = MetrixGlobals.appId,
            userId = userInfoHolder.userId
        )
    }

    fun getDeeplink(trackerToken: String): Call<Void> {
        return client.getDeeplink(
            trackerToken
        )
    }
}
