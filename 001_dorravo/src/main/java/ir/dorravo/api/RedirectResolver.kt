/*
 * Maps a Retrofit Response to an Optional holding its location header, which may be null when that
 * header is absent.
 */
package ir.dorravo.api

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.utils.rx.Optional
import retrofit2.Response

internal class RedirectResolver<T, R> : Function<T, R> {
    override fun apply(t: T): R {
        val response = t as Response<*>
        return Optional(response.headers()["location"]) as R
    }

    companion object {
        val instance = RedirectResolver<Any, Any>()
    }
}
