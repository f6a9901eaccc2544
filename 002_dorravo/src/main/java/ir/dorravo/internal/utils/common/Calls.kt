/*
 * Adapts Retrofit's asynchronous callbacks to two lambdas that run on the CPU executor, so
 * handlers never run on OkHttp's threads or overlap with other CPU work. callBy adds a success
 * check on top of callForResponse. For example, a 204 with no body, or a 500, reaches onFailure
 * carrying that code.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.utils.NetworkFailureResponseException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues the call. A 2xx answer with a body goes to [onResponse]; any other answer goes to
 * [onFailure] as a [NetworkFailureResponseException], as does an IO error itself. Both run on the
 * CPU executor.
 */
internal fun <T> Call<T>.callBy(onResponse: (T) -> Unit, onFailure: (Throwable) -> Unit) =
    callForResponse(
        onResponse = { response ->
            val body = response.body()
            if (response.isSuccessful && body != null) onResponse(body)
            else onFailure(NetworkFailureResponseException(response.code()))
        },
        onFailure = onFailure
    )

/**
 * Enqueues the call and hands every HTTP answer, whatever its code, to [onResponse], e.g. a
 * redirect whose `Location` header is needed. Only an IO error goes to [onFailure]. Both run on the
 * CPU executor.
 */
internal fun <T> Call<T>.callForResponse(onResponse: (Response<T>) -> Unit, onFailure: (Throwable) -> Unit) =
    enqueue(object : Callback<T> {
        // Running on the CPU executor also means an exception thrown by a handler is logged there
        // and does not reach OkHttp.
        override fun onResponse(call: Call<T>, response: Response<T>) =
            cpuExecutor { onResponse.invoke(response) }

        override fun onFailure(call: Call<T>, t: Throwable) =
            cpuExecutor { onFailure.invoke(t) }
    })
