/*
 * Builds Retrofit services that all share one lazily created OkHttpClient. The client has
 * 30-second timeouts, does not follow redirects and has an interceptor that can send every request
 * to another server. Each createService call makes a new Retrofit bound to the Moshi that
 * MetrixMoshi holds at that moment.
 */
package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object ServiceGenerator {
    /**
     * When set (e.g. "http://127.0.0.1:8080"), the scheme, host and port of every request are
     * replaced by this server's. Read on each request.
     */
    const val SERVER_PROPERTY = "dorravo.server"

    /**
     * Redirects are not followed, so a caller can read a 302's Location header.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                // An unset or unparsable property leaves the request untouched. Otherwise only
                // scheme, host and port change, and path, query, headers and body are kept.
                val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrlOrNull()
                    ?: return@Interceptor chain.proceed(request)
                val url = request.url.newBuilder()
                    .scheme(server.scheme)
                    .host(server.host)
                    .port(server.port)
                    .build()
                chain.proceed(request.newBuilder().url(url).build())
            })
            .build()
    }

    /**
     * Retrofit rejects a baseUrl whose path does not end in a slash.
     */
    fun <T> createService(baseUrl: String, service: Class<T>, moshi: MetrixMoshi): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .build()
            .create(service)
}
