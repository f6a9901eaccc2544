/*
 * Supplies the Retrofit MetrixApi service built against API_BASE_URL with the injected Moshi, and
 * carries the injected user info and signature holders for callers.
 */
package ir.dorravo.api

import ir.dorravo.SignatureVerifier
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.network.ServiceGenerator
import javax.inject.Inject

internal const val API_BASE_URL = "https://analytics.sdk.example/"

internal class ApiProvider @Inject constructor(
    val userInfoHolder: UserInfoHolder,
    val authentication: SignatureVerifier,
    moshi: MetrixMoshi
) {

    /**
     * Built once, on the first getApi call, and reused by every later call.
     */
    private val apiLazy = lazy {
        ServiceGenerator.createService(
            API_BASE_URL,
            MetrixApi::class.java,
            moshi
        )
    }

    fun getApi() = apiLazy.value

}
