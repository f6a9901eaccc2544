/*
 * Declares the Retrofit endpoints used by the SDK, each returning an RxJava Single: posting an
 * engagement event parcel, resolving a tracker token, and fetching attribution data for an app and
 * user.
 */
package ir.dorravo.api

import io.reactivex.rxjava3.core.Single
import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel
import ir.dorravo.network.ResponseModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MetrixApi {

    @Headers("Content-Type: application/json")
    @POST("/v3/engagement_event")
    fun sendEvent(
        @Header("X-Application-Id") appId: String,
        @Header("Authorization") sign: String?,
        @Header("MTX-Platform") platform: String,
        @Header("MTX-SDK-Version") sdkVersion: String,
        @Body parcel: Parcel
    ):
        Single<ResponseModel>

    /**
     * The absolute URL overrides the base URL, and the raw Response is returned so its headers,
     * such as location, stay readable for RedirectResolver.
     */
    @GET("https://tracker.sdk.example/{metrixTracker}")
    fun resolveTracker(@Path("metrixTracker") trackerToken: String): Single<Response<ResponseBody>>

    @GET("https://api.sdk.example/analyze/attribution/{appId}/app-user-attribution-info")
    fun fetchAttribution(@Path("appId") appId: String, @Query("user-id") userId: String): Single<AttributionData>
}
