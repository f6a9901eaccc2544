/*
 * Builds the SDK's Moshi with a Time adapter and lets callers rebuild it with more adapters.
 * enhance swaps in a new instance built from the current one, so earlier additions and the Time
 * adapter carry over.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

/**
 * The SDK's shared Moshi. Time is written as epoch millis; the `*JsonAdapter` classes are found
 * through their `@JsonClass(generateAdapter = true)` targets.
 */
class MetrixMoshi {
    /**
     * Volatile, so threads that read it after enhance see the rebuilt instance.
     */
    @Volatile
    var moshi: Moshi = Moshi.Builder().add(Time::class.java, TimeAdapter.nullSafe()).build()
        private set

    /**
     * Adds adapters or factories. Adapters taken earlier (and converters built from [moshi]
     * earlier) keep the old instance, so extend before building the services that use it.
     */
    fun enhance(block: (Moshi.Builder) -> Unit) {
        moshi = moshi.newBuilder().also(block).build()
    }

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    private object TimeAdapter : JsonAdapter<Time>() {
        // The unit is not kept: Time(2, SECONDS) is written as 2000 and read back as Time(2000,
        // MILLISECONDS).
        override fun fromJson(reader: JsonReader): Time = Time(reader.nextLong(), TimeUnit.MILLISECONDS)

        override fun toJson(writer: JsonWriter, value: Time?) {
            writer.value(value!!.toMillis())
        }
    }
}
