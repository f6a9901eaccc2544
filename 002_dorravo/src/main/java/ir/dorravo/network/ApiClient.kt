/*
 * Declares three Retrofit endpoints. One posts a parcel as JSON with app, authorization, platform
 * and SDK-version headers, one fetches attribution info for an app and user, and one requests a
 * tracker link. Each returns a Call that the caller must execute or enqueue.
 */
package ir.dorravo.network

import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ApiClient {
    @POST("/v3/engagement_event")
    @Headers("Content-Type: application/json")
    fun postParcel(
        @Header("X-Application-Id") appId: String,
        @Header("Authorization") authorization: String?,
        @Header("MTX-Platform") platform: String,
        @Header("MTX-SDK-Version") version: String,
        @Body parcel: Parcel
    ): Call<ResponseModel>

    /**
     * The path is an absolute URL, so Retrofit sends this request there instead of to the
     * service's base URL. The token fills the path placeholder.
     */
    @GET("https://tracker.example/{metrixTracker}")
    fun getDeeplink(
        @Path("metrixTracker") metrixTracker: String
    ): Call<Void>

    @GET("/apps/{appId}/users/{userId}/attribution-info")
    fun getAttributionInfo(
        @Path("appId") appId: String,
        @Path("userId") userId: String
    ): Call<AttributionData>
}
