/*
 * Sealed base for extra data on a parcel; each subclass gives a stamp type, attributes and its own
 * JSON writing. The nested Moshi adapter wraps whatever writeJson emits in one JSON object, while
 * reading always ends in NotImplementedError.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.sending.stamp.StampType

/**
 * Extra data put on a parcel
 */
public sealed class ParcelStamp {
    internal abstract val stampData: StampType

    internal abstract val attributes: Map<String, Any>

    internal abstract fun writeJson(moshi: Moshi, writer: JsonWriter)

    internal open class Adapter(
        private val moshi: Moshi,
    ) : JsonAdapter<ParcelStamp?>() {
        override fun fromJson(reader: JsonReader?): ParcelStamp? {
            return readJson()
        }

        fun readJson(): ParcelStamp? {
            throw NotImplementedError("ParcelStamp json parsing is not supported")
        }

        override fun toJson(
            writer: JsonWriter?,
            value: ParcelStamp?,
        ) {
            writer?.apply {
                beginObject()
                // A null stamp still produces an empty object, and a null writer writes nothing at
                // all.
                value?.writeJson(moshi, this)
                endObject()
            }
        }
    }

    internal companion object
}
